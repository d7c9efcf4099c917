/*
 * Holds an x, y offset linked to one KeyPad, starting at 0, 0; reset, copyFrom and toString act on
 * both values together.
 */
package com.melneza.ui;

final class KeyPadOffset {
	final KeyPad keyPad;
	
    public int x, y;

    KeyPadOffset(final KeyPad view){
    	keyPad = view;
    	x = 0; y = 0;
    }
    
    final void reset(){ x = 0; y = 0; }
    
    final void copyFrom(final KeyPadOffset other){ x = other.x; y = other.y; }
    
	@Override
	public final String toString() {
		return String.format("%d, %d", x, y);
	}
}
