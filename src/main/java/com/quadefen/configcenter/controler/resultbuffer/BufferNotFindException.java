/*
 * Checked exception with a message for block-count bookkeeping errors.
 */
package com.quadefen.configcenter.controler.resultbuffer;

public class BufferNotFindException extends Exception {

    public BufferNotFindException(String string){
        super(string);
    }
}
