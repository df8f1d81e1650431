#!/usr/bin/env python3
# Makes the problem databases that ship in src/main/assets (life.db, guanzi.db, shoujin.db) from the
# problems below, written as SGF. Run it from the repository root after changing a problem:
#   python3 build/problems.py
# The .db files it writes are committed, so the build needs no Python.
#
# What the app reads (life/LifeDBAccessDAO, guanzi/GuanZiDBAccessDAO, shoujin/ShouJinDBAccessDAO):
# QiPuID runs on from 0 in each table (previous/next are QiPuID -1/+1), GroupID from 0 in each class,
# ClassID from 1 (life, endgame) or 0 (tesuji, shown as season N+1). Groups hold 4 problems, so the
# list shows whole rows of four.
# The root's AB/AW place the stones, its C is the title; the first mover is the colour of the
# root's first child. A player's move counts only if it is a child's move. A leaf is judged by its C:
# life and endgame win on 正解 (life also on the first mover's colour with 活; type 1 also on
# 黑活/白死/白活/黑死 for the side that moves first) and fail on 失败图 (endgame: 失败; type 1: the
# other side's words). Type 0 takes the child named N[正解] first at the start, type 1 the child
# named N[0]. Tesuji wins only at the end of the first children (the main line); any other leaf fails.
import os
import sqlite3

# life.db, LifeTab_Class (by level): (ClassID, GroupID, SGFType, ClassName, GameSGF)
LIFE_CLASS = [
    (1, 0, 0, 'Beginner', '''(;AB[ca][cb][cc][cd][ce][cf][bf][af]AW[aa][ba][bb][bc][bd][be][ae]C[黑先杀白]
        (;B[ac]N[正解]
            (;W[ab];B[ad]C[正解：白死])
            (;W[ad];B[ab]C[正解：白死]))
        (;B[ab];W[ac]C[失败图：白活])
        (;B[ad];W[ac]C[失败图：白活]))'''),
    (1, 0, 0, 'Beginner', '''(;AB[ab][bb][cb][db][da]AW[ac][bc][cc][dc][ec][eb][ea]C[黑先活]
        (;B[ba]C[正解：黑活])
        (;B[aa];W[ba]C[失败图：黑死])
        (;B[ca];W[ba]C[失败图：黑死]))'''),
    (1, 0, 0, 'Beginner', '''(;AB[ca][cb][bb][bc][ac]AW[da][db][dc][cc][cd][bd][ad]C[白先杀黑]
        (;W[aa]C[正解：黑死])
        (;W[ba];B[aa]C[失败图：黑活])
        (;W[ab];B[aa]C[失败图：黑活]))'''),
    (1, 0, 0, 'Beginner', '''(;AB[ba][bb][bc][cc][cd][dd][ed][fd][gd][gc][hc][hb][ha]AW[ca][cb][db][dc][ec][fc][fb][gb][ga]C[黑先杀白]
        (;B[ea]
            (;W[da];B[eb]C[正解：白死])
            (;W[eb];B[da]C[正解：白死]))
        (;B[da];W[ea]C[失败图：白活])
        (;B[eb];W[ea]C[失败图：白活]))'''),
    (2, 0, 0, 'Elementary', '''(;AB[bb][cb][bc][bd][be]AW[cc][dc][cd][ce][cf][db][da][bf][af]C[黑先活]
        (;B[ca]N[正解]
            (;W[ae];B[aa]C[正解：黑活])
            (;W[ab];B[aa]C[正解：黑活]))
        (;B[ae];W[ba]C[打劫。还有更好的下法。])
        (;B[aa];W[ca]C[失败图：黑死])
        (;B[ba];W[ae]C[失败图：黑死]))'''),
    (2, 0, 0, 'Elementary', '''(;AB[ea][eb][ec][dc][dd][cd][bd][ad]AW[da][db][cb][cc][bc][ac]C[黑先杀白]
        (;B[ba]
            (;W[bb];B[aa]C[正解：白死])
            (;W[aa];B[ab]C[正解：白死]))
        (;B[bb];W[ba]C[失败图：白活])
        (;B[aa];W[ba]C[失败图：白活]))'''),
    (2, 0, 0, 'Elementary', '''(;AB[aa][ab][ac][bc][bd][cd][dd][ed][fd][fc][gc][gb][ga]AW[ba][bb][cb][cc][dc][ec][eb][fb][fa]C[白先活]
        (;W[da]C[正解：白活])
        (;W[ca];B[da]C[失败图：白死])
        (;W[db];B[da]C[失败图：白死]))'''),
    (2, 0, 0, 'Elementary', '''(;AB[aa][ab][ac][ad][bd][be][ce][de][ee][fe][fd][gd][gc][gb][ga]AW[ba][bb][ca][cc][bc][cd][dd][ed][ec][fc][fb][fa][ea]C[白先活]
        (;W[db]C[正解：白活])
        (;W[da];B[db]C[失败图：白死])
        (;W[dc];B[db]C[失败图：白死]))'''),
]

# life.db, LifeTab_ZhuanYe (professional)
LIFE_ZHUANYE = [
    (1, 0, 1, 'Corner shapes', '''(;AB[ac][bc][cc][dc][ec][fc][fb][fa]AW[ab][bb][cb][db][eb]C[黑先杀白]
        (;B[ba]N[0]
            (;W[ea];B[ca]C[白死])
            (;W[ca];B[ea]C[白死]))
        (;B[aa];W[ea]C[白活])
        (;B[ca];W[ba]C[白活]))'''),
    (1, 0, 1, 'Corner shapes', '''(;AB[bb][cb][db][eb][bc]AW[cc][dc][ec][fc][cd][fb][fa][bd][ad]C[黑先活]
        (;B[ba]N[0]
            (;W[ea];B[da]C[黑活])
            (;W[ac];B[ab]C[黑活]))
        (;B[aa];W[ac]C[黑死])
        (;B[ca];W[ea]C[黑死]))'''),
    (1, 0, 1, 'Corner shapes', '''(;AB[ea][eb][ec][ed][dd][cd][bd][ad]AW[da][db][dc][cc][bc][ac]C[白先活]
        (;W[bb]N[0]
            (;B[ba];W[ca]C[白活])
            (;B[ab];W[ba]C[白活]))
        (;W[ab];B[ba]C[白死])
        (;W[aa];B[bb]C[白死]))'''),
    (1, 0, 1, 'Corner shapes', '''(;AB[ba][bb][bc][cc][cd][dd][ed][fd][gd][gc][gb][ga]AW[ca][cb][db][dc][ec][fc][fb][fa]C[黑先杀白]
        (;B[ea]N[0]
            (;W[da];B[eb]C[白死])
            (;W[eb];B[da]C[白死]))
        (;B[da];W[ea]C[白活])
        (;B[eb];W[ea]C[白活]))'''),
]

# guanzi.db, GuanZiTab_Subject (endgame)
GUANZI = [
    (1, 0, 0, 'Connecting underneath', '''(;AB[bb][cb][eb][fb][ec][fc][ed]AW[ac][bc][cc][dc][db]C[黑先渡过]
        (;B[da];W[ca];B[ba]C[正解：渡过])
        (;B[ca];W[da]C[失败：被切断]))'''),
    (1, 0, 0, 'Connecting underneath', '''(;AB[bb][cb][db][fb][gb][fc][gc][fd]AW[ac][bc][cc][dc][ec][eb]C[黑先渡过]
        (;B[ea];W[da];B[fa]C[正解：渡过])
        (;B[da];W[ea]C[失败：被切断]))'''),
    (1, 0, 0, 'Connecting underneath', '''(;AB[cb][db][fb][gb][fc][gc][fd]AW[ac][bc][cc][dc][ec][eb]C[黑先渡过]
        (;B[ea];W[fa];B[da]C[正解：渡过])
        (;B[fa];W[ea]C[失败：被切断]))'''),
    (1, 0, 0, 'Connecting underneath', '''(;AB[cb][db][eb][gb][hb][gc][hc][gd]AW[ac][bc][cc][dc][ec][fc][fb]C[黑先渡过]
        (;B[fa];W[ea];B[ga]C[正解：渡过])
        (;B[ea];W[fa]C[失败：被切断]))'''),
    (2, 0, 0, 'Connecting underneath on the side', '''(;AB[bb][bc][be][bf][ce][cf][de]AW[ca][cb][cc][cd][bd]C[黑先渡过]
        (;B[ad];W[ac];B[ab]C[正解：渡过])
        (;B[ac];W[ad]C[失败：被切断]))'''),
    (2, 0, 0, 'Connecting underneath on the side', '''(;AB[bb][bc][bd][bf][bg][cf][cg][df]AW[ca][cb][cc][cd][ce][be]C[黑先渡过]
        (;B[ae];W[ad];B[af]C[正解：渡过])
        (;B[ad];W[ae]C[失败：被切断]))'''),
    (2, 0, 0, 'Connecting underneath on the side', '''(;AB[bc][bd][bf][bg][cf][cg][df]AW[ca][cb][cc][cd][ce][be]C[黑先渡过]
        (;B[ae];W[af];B[ad]C[正解：渡过])
        (;B[af];W[ae]C[失败：被切断]))'''),
    (2, 0, 0, 'Connecting underneath on the side', '''(;AB[bc][bd][be][bg][bh][cg][ch][dg]AW[ca][cb][cc][cd][ce][cf][bf]C[黑先渡过]
        (;B[af];W[ae];B[ag]C[正解：渡过])
        (;B[ae];W[af]C[失败：被切断]))'''),
]

# shoujin.db, ShouJinTab (tesuji; no ClassName): (ClassID, GroupID, SGFType, GameSGF)
SHOUJIN = [
    (0, 0, 0, '''(;AB[cb][eb][cd]AW[db][cc]C[黑先吃子]
        (;B[dc];W[da];B[bc]C[正解：双打吃])
        (;B[da];W[dc]C[失败：白连回]))'''),
    (0, 0, 0, '''(;AB[cc][dc][cd][ce]AW[dd][hh]C[黑先吃子]
        (;B[ee];W[ed];B[fd]C[正解：枷吃])
        (;B[ed];W[de]C[失败：征子不利]))'''),
    (0, 0, 0, '''(;AB[aa][ab][ac][ad][bd][be][ce][de][ee][fe][fd][gd][gc][gb][ga]AW[ba][bb][ca][cc][bc][cd][dd][ed][ec][fc][fb][fa][ea]C[黑先杀白]
        (;B[db];W[cb];B[dc]C[正解：点杀])
        (;B[da];W[db]C[失败：白活]))'''),
    (0, 0, 0, '''(;AB[cb][eb][fb][ec][fc][ed]AW[ac][bc][cc][dc][db]C[黑先渡过]
        (;B[da];W[ea];B[ca]C[正解：渡过])
        (;B[ca];W[da]C[失败：被切断]))'''),
    (1, 0, 0, '''(;AB[bb][cb][db][bc][bd]AW[cc][dc][ec][cd][ce][eb][ea][be][ae]C[黑先活]
        (;B[aa];W[ba];B[ca]C[正解：二一路做活])
        (;B[ba];W[da]C[失败：黑死]))'''),
    (1, 0, 0, '''(;AB[ac][bc][cc][dc][ec][fc][fb][fa][ca]AW[ab][bb][cb][db][eb]C[黑先杀白]
        (;B[da];W[ea];B[ba]C[正解：点杀])
        (;B[aa];W[ba]C[失败：白活]))'''),
    (1, 0, 0, '''(;AB[bc][fb][ec][ac][fa][cc][dc][fc]AW[ab][ea][cb][db][bb][eb]C[白先活]
        (;W[ba];B[ca];W[da]C[正解：白活])
        (;W[aa];B[ca]C[失败：白死]))'''),
    (1, 0, 0, '''(;AB[cc][dc][ed]AW[dd]C[黑先吃子]
        (;B[de];W[cd];B[bd];W[ce];B[cf];W[be];B[bf];W[ae];B[af];W[ad];B[ac]C[正解：征吃])
        (;B[cd];W[de]C[失败：白逃出]))'''),
]


def make(path, tables):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for table, rows in tables:
        named = len(rows[0]) == 5
        db.execute('CREATE TABLE %s(QiPuID INTEGER PRIMARY KEY, SGFType INTEGER, GameSGF TEXT NOT NULL, '
                   'ClassID INTEGER, GroupID INTEGER%s)' % (table, ', ClassName TEXT' if named else ''))
        for qipuid, row in enumerate(rows):
            sgf = ''.join(line.strip() for line in row[-1].splitlines())
            values = (qipuid, row[2], sgf, row[0], row[1]) + ((row[3],) if named else ())
            db.execute('INSERT INTO %s VALUES (%s)' % (table, ','.join('?' * len(values))), values)
    db.commit()
    db.close()


if __name__ == '__main__':
    assets = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
    make(os.path.join(assets, 'life.db'), [('LifeTab_Class', LIFE_CLASS), ('LifeTab_ZhuanYe', LIFE_ZHUANYE)])
    make(os.path.join(assets, 'guanzi.db'), [('GuanZiTab_Subject', GUANZI)])
    make(os.path.join(assets, 'shoujin.db'), [('ShouJinTab', SHOUJIN)])
