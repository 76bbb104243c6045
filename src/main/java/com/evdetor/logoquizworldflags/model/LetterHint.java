/*
 * Holds two letters, a count and a revealed flag that starts false; all fields are public, so
 * callers can change them directly as well as through the setters.
 */
package com.evdetor.logoquizworldflags.model;

public class LetterHint
{
	public char firstLetter;
	public char secondLetter;
	public int count;
	public boolean revealed = false;

	public char getSecondLetter() {
		return secondLetter;
	}

	public char getFirstLetter() {
		return firstLetter;
	}

	public int getCount() {
		return count;
	}

	public void setSecondLetter(char secondLetter) {
		this.secondLetter = secondLetter;
	}

	public void setFirstLetter(char firstLetter) {
		this.firstLetter = firstLetter;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isRevealed() {
		return this.revealed;
	}

	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
	}
}
