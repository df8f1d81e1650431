/*
 * Plain record for one class of problems: its id, name, problem count and finished count;
 * LifeDBAccessDAO fills finishCount from completion bits and caches these objects.
 */
package com.telnozo.life;

import java.io.Serializable;

public class LifeClass implements Serializable {
	
	/**
	 * 小组信息
	 */
	private static final long serialVersionUID = 1L;
	
	// 小组编号
	public int classid;
	// 小组下一共的期谱数量
	public int subjectCount;
	// 已完成的关卡数量
	public int finishCount;
	// 小组或专业名称
	public String className;

	public LifeClass(int classid, int subjectCount, int finishCount,
			String className) {
		this.classid = classid;
		this.subjectCount = subjectCount;
		this.finishCount = finishCount;
		this.className = className;
	}
}
