package com.evdetor.logoquizworldflags.model;

public class CharSlot
{
	private char letter;

	
	/**
	 * A slot starts unsolved until setSolved(true) is called.
	 */
	private boolean solved =false;

	public char getLetter() {
		return letter;
	}

	public void setLetter(char charAt) {
		letter = charAt;
	}

	public boolean isSolved() {
		return solved;
	}

	public void setSolved(boolean b) {
		solved = b;
	}

	public void ignoreSolved(boolean b) {
	}
}
