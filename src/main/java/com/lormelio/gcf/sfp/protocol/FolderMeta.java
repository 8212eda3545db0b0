/*
 * A directory entry with the inherited fields, tagged folder, whose isDirectory returns true.
 */
package com.lormelio.gcf.sfp.protocol;

public class FolderMeta extends ResourceMeta {


    public FolderMeta() {
        TAG = "folder";
    }

    public boolean isDirectory() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
