/*
 * Holds one move search's outcome as public fields: a result code, root visit count, a log string
 * and the array of result nodes.
 */
package com.telnozo.jni.common;

public class AIMoveResult {

	public int nResult;
	public long nRootVisits;
	public String strGenMoveLog;
	public KSearchNode[] allResultNode;
	
	AIMoveResult(){		
	}
	
	public AIMoveResult(int nResult, long nRootVisits, String strGenMoveLog,
			KSearchNode[] allResultNode) {
		super();
		this.nResult = nResult;
		this.nRootVisits = nRootVisits;
		this.strGenMoveLog = strGenMoveLog;
		this.allResultNode = allResultNode;
	}
	
}
