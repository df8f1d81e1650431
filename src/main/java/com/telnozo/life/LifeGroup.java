/*
 * Holds counts for one group of life problems: its class and group ids, how many problems it
 * contains and how many are finished.
 */
package com.telnozo.life;

/**
 * 功能：生活棋谱分组类
 */

public class LifeGroup {

    public int classid;             //类别id
    /**
     * Not set by the constructor, so it stays null until assigned directly.
     */
    public String className;        //类别名称

    public int groupid;             //组别id
    public int subjectCount;        //主题棋谱数量
    public int finishCount;         //完成棋谱数量

    private static final long serialVersionUID = 1L;


    public LifeGroup(int clsId, int gpId, int subjectCount, int finishCount){
        this.classid = clsId;
        this.groupid = gpId;
        this.subjectCount = subjectCount;
        this.finishCount = finishCount;
    }


}
