/*
 * Static helpers that turn game events into raw sound resources and pass them to
 * SoundEffectPlayer. Every method stands alone with no shared state here, so callers may use them
 * in any order; most play a fixed resource through playSound, while the countdown and game-result
 * sounds go through their own SoundEffectPlayer entry points.
 */
package com.telnozo.util;

import com.telnozo.R;

public class GameEngineHelper
{
    public static void playMoveSoundEffect()
    {
        SoundEffectPlayer.playSound(R.raw.move);
    }

    public static void playPassSoundEffect(int firstPlayerStone)
    {
        // Only a value of exactly 1 selects pass_white; 0, 2 or any other value plays pass_black.
        int resID = firstPlayerStone == 1 ? R.raw.pass_white : R.raw.pass_black;
        SoundEffectPlayer.playSound(resID);
    }

    /**
     * Maps 1 to 10 onto dumiao_1 to dumiao_10, so 3 plays dumiao_3, and routes it through
     * playDumiaoSound rather than playSound.
     */
    public static void playDuMiaoSound(int duMaio)
    {
        int duMiaoSoundRes;
        if (duMaio == 1) {
            duMiaoSoundRes = R.raw.dumiao_1;
        } else if (duMaio == 2) {
            duMiaoSoundRes = R.raw.dumiao_2;
        } else if (duMaio == 3) {
            duMiaoSoundRes = R.raw.dumiao_3;
        } else if (duMaio == 4) {
            duMiaoSoundRes = R.raw.dumiao_4;
        } else if (duMaio == 5) {
            duMiaoSoundRes = R.raw.dumiao_5;
        } else if (duMaio == 6) {
            duMiaoSoundRes = R.raw.dumiao_6;
        } else if (duMaio == 7) {
            duMiaoSoundRes = R.raw.dumiao_7;
        } else if (duMaio == 8) {
            duMiaoSoundRes = R.raw.dumiao_8;
        } else if (duMaio == 9) {
            duMiaoSoundRes = R.raw.dumiao_9;
        } else if (duMaio == 10) {
            duMiaoSoundRes = R.raw.dumiao_10;
        } else {
            // Any value outside 1 to 10, such as 0, -1 or 11, plays nothing and returns quietly.
            return;
        }

        SoundEffectPlayer.playDumiaoSound(duMiaoSoundRes);
    }

    public static void playKillSoundEffect()
    {
        SoundEffectPlayer.playSound(R.raw.kill);
    }

    public static void playGameStartSound()
    {
        SoundEffectPlayer.playSound(R.raw.gamestart);
    }

    public static void playGameInviteSound()
    {
        SoundEffectPlayer.playSound(R.raw.gameinvite);
    }

    public static void playGameNotifySound()
    {
        SoundEffectPlayer.playSound(R.raw.notify);
    }

    public static void playGameNotifyAlertSound()
    {
        SoundEffectPlayer.playSound(R.raw.notify_alert);
    }

    public static void playLifeFailedAou()
    {
        SoundEffectPlayer.playSound(R.raw.aou);
    }

    public static void playLifeWin()
    {
        SoundEffectPlayer.playSound(R.raw.win);
    }

    /**
     * Win, draw and lose pick no resource here; the choice is left entirely to SoundEffectPlayer.
     */
    public static void playWinGame()
    {
        SoundEffectPlayer.playWinGame();
    }

    public static void playDrawGame()
    {
        SoundEffectPlayer.playDrawGame();
    }

    public static void playLoseGame()
    {
        SoundEffectPlayer.playLoseGame();
    }
}
