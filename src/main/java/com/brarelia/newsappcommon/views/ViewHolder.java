/*
 * Abstract holder whose one contract is cleanUp.
 */
package com.brarelia.newsappcommon.views;

public abstract class ViewHolder {
    public abstract void cleanUp();
}
