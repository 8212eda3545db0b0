/*
 * Holds the folder and file entries of a message in two separate lists. Entries are added one at a
 * time or in bulk. The lists are written as folders and files blocks inside a contents element;
 * toString and toMsg differ only in which per-entry method they call. fromMsg parses both blocks
 * and appends what it finds, so parsing into a non-empty instance adds to the entries already
 * there.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

import java.util.ArrayList;
import java.util.List;

public class SfpContents implements Msg, Cloneable {
    protected List<FolderMeta> folderMetas = new ArrayList<>();
    protected List<FileMeta> fileMetas = new ArrayList<>();

    public void addFile(FileMeta fileMeta) {
        fileMetas.add(fileMeta);
    }

    public void addFiles(List<FileMeta> fileMetas) {
        this.fileMetas.addAll(fileMetas);
    }

    public void addFolder(FolderMeta folderMeta) {
        folderMetas.add(folderMeta);
    }

    public void addFolders(List<FolderMeta> folderMetas) {
        this.folderMetas.addAll(folderMetas);
    }

    public List<FolderMeta> getFolderMetas() {
        // Returns the live list, so any changes the caller makes show up in the next output.
        return folderMetas;
    }

    public List<FileMeta> getFileMetas() {
        return fileMetas;
    }

    public void setFolderMetas(List<FolderMeta> folderMetas) {
        // listToString and listToMsg skip a null list, but addFolder and fromMsg would then fail.
        this.folderMetas = folderMetas;
    }

    public void setFileMetas(List<FileMeta> fileMetas) {
        this.fileMetas = fileMetas;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return String.format("<contents>\n%s\n</contents>", listToString());
    }

    @Override
    public String toMsg() {
        // Example: one folder and no files gives <contents>, a newline, the folders block, a
        // newline, then </contents>. With no entries at all, the body is a single empty line.
        return String.format("<contents>\n%s\n</contents>", listToMsg());
    }

    @Override
    public void fromMsg(String msg) {
        String foldersMsg = Xmls.subNodeStringValue(msg, "folders");
        if (null != foldersMsg) {
            List<String> folderMsgs = Xmls.subAttributes(foldersMsg, "folder");
            FolderMeta folderMeta;
            for (String folderMsg : folderMsgs) {
                folderMeta = new FolderMeta();
                folderMeta.fromMsg(folderMsg);
                addFolder(folderMeta);
            }
        }
        String filesMsg = Xmls.subNodeStringValue(msg, "files");
        if (null != filesMsg) {
            List<String> fileMsgs = Xmls.subAttributes(filesMsg, "file");
            FileMeta fileMeta;
            for (String fileMsg : fileMsgs) {
                fileMeta = new FileMeta();
                fileMeta.fromMsg(fileMsg);
                addFile(fileMeta);
            }
        }
    }

    public String listToString() {
        StringBuilder builder = new StringBuilder();
        if (null != folderMetas && folderMetas.size() > 0) {
            builder.append("<folders>\n");
            for (FolderMeta folderMeta : folderMetas) {
                builder.append(String.format("\t%s\n", folderMeta.toString()));
            }
            builder.append("</folders>");
        }
        if (null != fileMetas && fileMetas.size() > 0) {
            // The leading newline separates the files block from a preceding folders block. With
            // no folders, it leaves an empty line after <contents>.
            builder.append("\n<files>\n");
            for (FileMeta fileMeta : fileMetas) {
                builder.append(String.format("\t%s\n", fileMeta.toString()));
            }
            builder.append("</files>");
        }
        return builder.toString();
    }

    public String listToMsg() {
        StringBuilder builder = new StringBuilder();
        if (null != folderMetas && folderMetas.size() > 0) {
            builder.append("<folders>\n");
            for (FolderMeta folderMeta : folderMetas) {
                builder.append(String.format("\t%s\n", folderMeta.toMsg()));
            }
            builder.append("</folders>");
        }
        if (null != fileMetas && fileMetas.size() > 0) {
            builder.append("\n<files>\n");
            for (FileMeta fileMeta : fileMetas) {
                builder.append(String.format("\t%s\n", fileMeta.toMsg()));
            }
            builder.append("</files>");
        }
        return builder.toString();
    }
}
