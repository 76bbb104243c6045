/*
 * Holds one letter together with a solved flag that starts false and changes only through
 * setSolved.
 */
package com.evdetor.logoquizworldflags.model;

public class CharSlot
{
	private char letter;

	
	private boolean solved =false;

	public char getLetter() {
		return letter;
	}

	public void setLetter(char letter) {
		this.letter = letter;
	}

	public boolean isSolved() {
		return solved;
	}

	public void setSolved(boolean solved) {
		this.solved = solved;
	}

	public void ignoreSolved(boolean solved) {
	}
}
