package com.telnozo.daily;

/** One day of the 7-day sign-in series: status 1 signed, 0 the day to sign next, -1 later. */
public class StepBean {
	public static final int STEP_COMPLETED = 1;
	public static final int STEP_CURRENT = 0;

	private final int state;
	private final int wyb;
	private final String day;

	public StepBean(int state, int wyb, String day) {
		this.state = state;
		this.wyb = wyb;
		this.day = day;
	}

	public int getState() {
		return state;
	}

	public int getWyb() {
		return wyb;
	}

	public String getDay() {
		return day;
	}
}
