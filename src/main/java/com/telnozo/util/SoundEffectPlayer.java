/*
 * Plays the app's background music through one looping MediaPlayer and short effects through a
 * shared SoundPool, all held as static state that init must set up first. init reads the on/off
 * switches and volume from default SharedPreferences. It then builds and starts the music player
 * from a chosen raw track, preloads the bundled effects keyed by raw resource id, and picks one
 * downloaded mp3 at random from each of the back, win, draw and lose folders. Each effect call
 * checks its switch, then plays a preloaded sample or, for a file path, loads it and plays it from
 * the load-complete callback. The win, draw and lose calls prefer the downloaded file and fall
 * back to the bundled clip.
 */
package com.telnozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.telnozo.R;
import com.telnozo.demo.beauty.download.DownloadListener;
import com.telnozo.demo.beauty.utils.BeautyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SoundEffectPlayer {

	/**
	 * Shared by every effect call; each initSound call replaces it with a pool of ten simultaneous
	 * streams on the music stream.
	 */
	private static SoundPool soundPool;
	/**
	 * Maps a raw resource id to the sample id SoundPool returned for it; stays null until init,
	 * and the play methods check for that.
	 */
	private static Map<Integer, Integer> soundMap;
	/**
	 * Maps a file path to its sample id so that each path is loaded only once.
	 */
	private static Map<String, Integer> pathSoundMap = new HashMap<String, Integer>();
	/**
	 * Sample ids of path loads not yet completed; the load listener plays an id only if it removes
	 * it from here, so the raw effects preloaded in initSound are never played on load.
	 */
	private static Set<Integer> pendingPathSounds = new HashSet<Integer>();

	private static MediaPlayer musicplayer;
	/**
	 * Playback position in milliseconds, saved by pauseMusic and restored by startMusic; reset to
	 * 0 whenever a new player is built.
	 */
	private static int curPosition = 0;
	private static Context context;

	/**
	 * Switches gating the dumiao effects, background music and other effects; initSwitch
	 * overwrites all three from preferences.
	 */
	private static boolean dumiaosoundSt = true; // 默认开
	private static boolean musicSt = true; // 默认开
	private static boolean soundSt = true; // 默认开
	private static float volume = 0.1f; // the settings' volume slider, 0 to 100, as a fraction

	/**
	 * Absolute paths of the randomly chosen downloaded mp3 files; an empty value means none was
	 * found, which makes the win, draw and lose calls use bundled clips.
	 */
	private static String strBackMusicPath = "";
	private static String strWinMusicPath = "";
	private static String strDrawMusicPath = "";
	private static String strLoseMusicPath = "";

	public static void init(Context context) {

		SoundEffectPlayer.context = context;
		// initSwitch runs first because initMusic applies volume and startMusic checks musicSt.
		initSwitch();
		initMusic();
		initSound();
		initMusicPath();

	}

	/**
	 * A setting value n picks index n-1, so the 45 entries cover settings 1 to 45.
	 */
	private static int[] arrayBackMusic = {
		R.raw.backmusic0,R.raw.backmusic1,R.raw.backmusic2,R.raw.backmusic3,R.raw.backmusic4,R.raw.backmusic5,R.raw.backmusic6,R.raw.backmusic7,R.raw.backmusic8,R.raw.backmusic9,R.raw.backmusic10,
		R.raw.backmusic11,R.raw.backmusic12,R.raw.backmusic13,R.raw.backmusic14,R.raw.backmusic15,R.raw.backmusic16,R.raw.backmusic17,R.raw.backmusic18,R.raw.backmusic19,R.raw.backmusic20,
		R.raw.backmusic21,R.raw.backmusic22,R.raw.backmusic23,R.raw.backmusic24,R.raw.backmusic25,R.raw.backmusic26,R.raw.backmusic27,R.raw.backmusic28,R.raw.backmusic29,R.raw.backmusic30,
		R.raw.backmusic31,R.raw.backmusic32,R.raw.backmusic33,R.raw.backmusic34,R.raw.backmusic35,
		R.raw.backmusic36,R.raw.backmusic37,R.raw.backmusic38,R.raw.backmusic39,R.raw.backmusic40,
		R.raw.backmusic41,R.raw.backmusic42,R.raw.backmusic43,R.raw.backmusic44
  };


	/**
	 * 获取设置信息
	 */
	private static void initSwitch() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// 音乐
		Boolean bgmusic = pref.getBoolean(
				context.getResources().getString(R.string.key_bg_music), true);
		// 落子音效
		Boolean luoziVoice = pref.getBoolean(context.getResources().getString(
				R.string.key_luozi_voice), true);

		// 嘟鸣音效
		Boolean dumiaoVoice = pref.getBoolean(context.getResources().getString(
				R.string.key_dumiao_voice), true);

		setMusicSt(bgmusic);
		setSoundSt(luoziVoice);
		setDumiaoSoundSt(dumiaoVoice);
		// The preference holds 0 to 100, and dividing by 100f gives the player volume, so the
		// default 10 becomes 0.1.
		volume = pref.getInt(context.getResources().getString(R.string.key_vlume_control), 10) / 100f;
	}

	/**
	 * 加载音效
	 */
	private static void initSound() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		pathSoundMap = new HashMap<String, Integer>();
		pendingPathSounds = new HashSet<Integer>();
		// A status of 0 means the load succeeded; any other status drops the id from the pending
		// set without playing it.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool sp, int sampleId, int status) {
				if (pendingPathSounds.remove(sampleId) && status == 0)
					sp.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
			}
		});
		soundMap = new HashMap<Integer, Integer>();
		// Each put stores the sample id returned by load under the same raw id that callers pass
		// to playSound or playDumiaoSound.
		soundMap.put(R.raw.kill, soundPool.load(context, R.raw.kill, 1));
		soundMap.put(R.raw.move, soundPool.load(context, R.raw.move, 1));//落子音效
		soundMap.put(R.raw.notify, soundPool.load(context, R.raw.notify, 1));//新消息提示音
		soundMap.put(R.raw.notify_alert, soundPool.load(context, R.raw.notify_alert, 1));
		soundMap.put(R.raw.gamestart, soundPool.load(context, R.raw.gamestart, 1));
		soundMap.put(R.raw.gameinvite, soundPool.load(context, R.raw.gameinvite, 1));

		soundMap.put(R.raw.pass_black, soundPool.load(context, R.raw.pass_black, 1));
		soundMap.put(R.raw.pass_white, soundPool.load(context, R.raw.pass_white, 1));
		
		soundMap.put(R.raw.dumiao_1, soundPool.load(context, R.raw.dumiao_1, 1));
		soundMap.put(R.raw.dumiao_2, soundPool.load(context, R.raw.dumiao_2, 1));

		soundMap.put(R.raw.dumiao_3, soundPool.load(context, R.raw.dumiao_3, 1));
		soundMap.put(R.raw.dumiao_4, soundPool.load(context, R.raw.dumiao_4, 1));
		soundMap.put(R.raw.dumiao_5, soundPool.load(context, R.raw.dumiao_5, 1));
		soundMap.put(R.raw.dumiao_6, soundPool.load(context, R.raw.dumiao_6, 1));
		soundMap.put(R.raw.dumiao_7, soundPool.load(context, R.raw.dumiao_7, 1));
		soundMap.put(R.raw.dumiao_8, soundPool.load(context, R.raw.dumiao_8, 1));
		soundMap.put(R.raw.dumiao_9, soundPool.load(context, R.raw.dumiao_9, 1));
		soundMap.put(R.raw.dumiao_10, soundPool.load(context, R.raw.dumiao_10, 1));

		soundMap.put(R.raw.aou, soundPool.load(context, R.raw.aou, 1));
		
		soundMap.put(R.raw.win, soundPool.load(context, R.raw.win, 1));//胜利音效
		soundMap.put(R.raw.win_game, soundPool.load(context, R.raw.win_game, 1));//游戏胜利音效
		soundMap.put(R.raw.draw_game, soundPool.load(context, R.raw.draw_game, 1));//游戏平局音效
		soundMap.put(R.raw.lose_game, soundPool.load(context, R.raw.lose_game, 1));//游戏失败音效

	}

	/**
	 * 初始化音乐文件路径
	 */
	private static void initMusicPath() {

		// A folder is scanned only if it exists; if the back folder holds no mp3, a download of
		// the music pack starts, while a missing folder starts nothing.
		File backMusicDirFile = BeautyUtils.getExternalFilesDir(context,"joygodownraw/newmusic/back");
		if(backMusicDirFile!=null && backMusicDirFile.exists()){
			File[] files = backMusicDirFile.listFiles();
			ArrayList<String> lstPaths = new ArrayList<String>();
			// Subfolders are skipped, and any name containing .mp3 anywhere is accepted.
			for (int i=0;i<files.length;i++) {
				if(files[i].isDirectory()){
					continue;
				}
				else if(files[i].getName().contains(".mp3")){
					lstPaths.add(files[i].getAbsolutePath());
				}
			}
			int nSize = lstPaths.size();
			if(nSize>0){
				// Takes a number from 0 to 99 modulo the file count; for example, random 0.37
				// gives 37 % 5 = 2 when there are five files.
				strBackMusicPath = lstPaths.get((int)(Math.random()*100)%nSize);
			}else{
				startToDownloadMusic();//下载音乐
			}
		}
		
		// The win, draw and lose folders are scanned the same way, but an empty folder triggers no
		// download and leaves its path empty.
		File winMusicDirFile = BeautyUtils.getExternalFilesDir(context,"joygodownraw/newmusic/win");
		if(winMusicDirFile!=null && winMusicDirFile.exists()){
			File[] files = winMusicDirFile.listFiles();
			ArrayList<String> lstPaths = new ArrayList<String>();
			for (int i=0;i<files.length;i++) {
				if(files[i].isDirectory()){
					continue;
				}
				else if(files[i].getName().contains(".mp3")){
					lstPaths.add(files[i].getAbsolutePath());
				}
			}
			
			int nSize = lstPaths.size();
			if(nSize>0){
				strWinMusicPath = lstPaths.get((int)(Math.random()*100)%nSize);
			}
		}
		
		
		File drawMusicDirFile = BeautyUtils.getExternalFilesDir(context,"joygodownraw/newmusic/draw");
		if(drawMusicDirFile!=null && drawMusicDirFile.exists()){
			File[] files = drawMusicDirFile.listFiles();
			ArrayList<String> lstPaths = new ArrayList<String>();
			for (int i=0;i<files.length;i++) {
				if(files[i].isDirectory()){
					continue;
				}
				else if(files[i].getName().contains(".mp3")){
					lstPaths.add(files[i].getAbsolutePath());
				}
			}
			
			int nSize = lstPaths.size();
			if(nSize>0){
				strDrawMusicPath = lstPaths.get((int)(Math.random()*100)%nSize);
			}
		}
		
		File loseMusicDirFile = BeautyUtils.getExternalFilesDir(context,"joygodownraw/newmusic/lose");
		if(loseMusicDirFile!=null && loseMusicDirFile.exists()){
			File[] files = loseMusicDirFile.listFiles();
			ArrayList<String> lstPaths = new ArrayList<String>();
			for (int i=0;i<files.length;i++) {
				if(files[i].isDirectory()){
					continue;
				}
				else if(files[i].getName().contains(".mp3")){
					lstPaths.add(files[i].getAbsolutePath());
				}
			}
			
			int nSize = lstPaths.size();
			if(nSize>0){
				strLoseMusicPath = lstPaths.get((int)(Math.random()*100)%nSize);
			}
		}
	 
	}
	
	/**
	 * 后台音乐的播放
	 */
	private static void initMusic(){
			try {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(context);
			 
				// The selection is stored as a string, and the default 0 picks a random track; a
				// non-numeric value throws into the empty catch, so no new player is built.
				int backmusic = getBackMusic(Integer.parseInt(pref.getString("backmusic_select","0")));
				curPosition = 0;
				// MediaPlayer.create returns an already prepared player, so start can follow
				// without prepare; on failure it returns null, the next line throws and the catch
				// ends setup.
				musicplayer = MediaPlayer.create(context,backmusic);
				musicplayer.setVolume(volume, volume);
				musicplayer.setLooping(true);
				// On a playback error the player is released, and the field is cleared only if it
				// still holds this player, so a replacement built in the meantime is kept.
				musicplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try{
							mp.release();
							if (mp == musicplayer) {
								musicplayer = null;
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
						return false;
					}
				});
				startMusic();
			} catch (Exception e) {
			}
	
	}
	
	/**
	 * 参数 0:随机选择
	 */
	public static int getBackMusic(int nChoose){
		int resId = R.raw.back;
		// 0 picks at random; 1 maps to backmusic0; values below 1 or above the list length fall
		// back to R.raw.back.
		if (nChoose != 0) {
			if(nChoose<1 || nChoose> arrayBackMusic.length){
		    	resId = R.raw.back;
		    }
			else{
				resId = arrayBackMusic[nChoose-1];
			}
		} else {
			// For example, random 0.5 gives 50 % 45 = 5, so backmusic5 plays.
			int nChooseTemp = (int)(100* Math.random()) % arrayBackMusic.length;
			resId = arrayBackMusic[nChooseTemp];
		}
		return resId;
	
	}

	/**
	 * 播放嘟鸣音效
	 * 
	 * @param res
	 */
	public static void playDumiaoSound(int res) {
		// Gated by its own switch, separate from soundSt; ids not loaded in initSound map to null
		// and are ignored.
		if(!dumiaosoundSt){
			return;
		}
		if (soundMap == null)
			return;
		Integer i = soundMap.get(res);
		if (i != null)
			soundPool.play(i, 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	/**
	 * 播放音效
	 * 
	 * @param res
	 */
	public static void playSound(int res) {
		if(!soundSt){
			return;
		}
		if (soundMap == null)
			return;
		Integer i = soundMap.get(res);
		if (i != null)
			soundPool.play(i, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/**
	 * 播放音效
	 * 
	 * @param path
	 */
	public static void playSound(String path) {
		if(!soundSt){
			return;
		}
		// Null and empty paths do nothing. While a load is pending, further calls for the same
		// path are dropped rather than queued, so the file plays once when loading completes.
		if(path!=null && path.length()>0){
			// Loads each file once and plays it once loading completes.
			Integer i = pathSoundMap.get(path);
			if (i == null) {
				i = soundPool.load(path, 0);
				pathSoundMap.put(path, i);
				pendingPathSounds.add(i);
			} else if (!pendingPathSounds.contains(i))
				soundPool.play(i, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	/**
	 * 暂停音乐
	 */

	public static void pauseMusic() {
		if (musicplayer != null && musicplayer.isPlaying()) {
			// Saving the position lets startMusic resume from this point.
			curPosition = musicplayer.getCurrentPosition();
			musicplayer.pause();
		}
	}

	/**
	 * 停止音乐
	 */

	public static void stopMusic() {
		if (musicplayer != null) {
			// Unlike pauseMusic, this does not save the position.
			musicplayer.stop();
		}
	}

	public static boolean isMusicPlaying() {
		if (musicplayer != null) {
			return musicplayer.isPlaying();
		}
		return false;
	}

	/**
	 * 开始播放音乐
	 */

	public static void startMusic() {
		if (musicSt) {
			if (musicplayer != null && !musicplayer.isPlaying()) {
				// Seeking to curPosition resumes after a pause and starts at 0 after a new player
				// is built.
				musicplayer.seekTo(curPosition);
				musicplayer.start();
			}
		}
	}

	// 切换音乐
	public static void changeAndPlayMusic() {
		if (musicplayer != null) {
			musicplayer.release();
			musicplayer = null;
		}
		// initMusic rereads the track selection and starts playback itself, so the startMusic that
		// follows finds the player playing and does nothing.
		initMusic();
		startMusic();
	}
	
	public static void selectBackMusic(int nChoose){
		// Builds the player from the given choice rather than from the stored preference, and
		// restarts the track from the beginning.
		stopMusic();
		if (musicplayer != null) {
			musicplayer.release();
		}
		curPosition = 0;
		int backmusic = getBackMusic(nChoose);
		musicplayer = MediaPlayer.create(context,backmusic);
		musicplayer.setVolume(volume, volume);
		musicplayer.setLooping(true);
		startMusic();
	}
	
	//playWin_game
	public static void playWinGame() {
		// A downloaded win track picked at init is used over the bundled clip; both go through a
		// playSound overload gated by soundSt.
		if(strWinMusicPath.length()>0){
			playSound(strWinMusicPath);
		}else{
			playSound(R.raw.win_game);
		}
	}
	//playDraw_game
	public static void playDrawGame() {
		if(strDrawMusicPath.length()>0){
			playSound(strDrawMusicPath);
		}else{
			playSound(R.raw.draw_game);
		}
	}
	//playLose_game
	public static void playLoseGame() {
		if(strLoseMusicPath.length()>0){
			playSound(strLoseMusicPath);
		}else{
			playSound(R.raw.lose_game);
		}
	}

	public static void setVolume(int percent) {
		// Accepts 0 to 100; for example, 40 gives 0.4. It applies at once to background music
		// only, since effects always play at volume 1.0, and it is not written back to preferences
		// here.
		volume = percent / 100f;
		if (musicplayer != null) {
			musicplayer.setVolume(volume, volume);
		}
	}

	public static boolean isSoundSt() {
		return SoundEffectPlayer.soundSt;
	}

	public static void setSoundSt(boolean st) {
		SoundEffectPlayer.soundSt = st;
	}
	public static boolean isMusicSt() {
		return SoundEffectPlayer.musicSt;
	}

	public static void setMusicSt(boolean st) {
		SoundEffectPlayer.musicSt = st;
	}

	public static void setDumiaoSoundSt(boolean st) {
		SoundEffectPlayer.dumiaosoundSt = st;
	}
	
	public static void startToDownloadMusic(){
		// Runs the download off the main thread, and the task's result is not used.
		DownloodMusicTask task = new DownloodMusicTask();
		task.execute();
	}
	
	static class DownloodMusicTask extends AsyncTask<String, String, String> {
		public DownloodMusicTask() {
		}

		@Override
		protected String doInBackground(String... params) {

			downLoadMusics();

			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		 
		}
	}
	
	public static void downLoadMusics() {

		// The listener callbacks do nothing, and the chosen paths are only recomputed when init
		// runs initMusicPath again, so downloaded music is picked up on a later init.
		TelnozoDownloader downloader = new TelnozoDownloader(context, "newmusic.zip", "https://media-cdn.example/newmusic.zip");
		downloader.start(new DownloadListener(){

			@Override
			public void onDownloadFail(String msg) {
			}

			@Override
			public void onDownloadProgress(int progress) {
			}

			@Override
			public void onDownloadSuccess(String msg) {
			}
			
		});
	}

}
