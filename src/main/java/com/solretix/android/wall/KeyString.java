/*
 * Wraps a string so that equality and hash code both compare toString(), where a null value is
 * treated as empty. The constructor is private, so instances can only be made from within this
 * class.
 */
package com.solretix.android.wall;

class KeyString {

    private static int defaultLimit = 50000;

    protected String value;
    
    private KeyString() {
    }

    public String getValue() {
        return value;
    }
    
    @Override
    public boolean equals(Object anObject) {
        if (anObject instanceof KeyString) {
            KeyString key = (KeyString) anObject;
            return this.toString().equals(key.toString());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        String ret = getValue();
        return (ret == null) ? "" : ret;
    }
}
