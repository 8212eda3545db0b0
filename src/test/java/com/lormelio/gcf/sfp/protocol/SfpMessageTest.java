/*
 * Checks the text form of Sfp messages. A message built with Sfps.make, filled with head fields, a
 * request holding one folder and two files, and a result, must survive toMsg then fromMsg field by
 * field. FileMeta parsing must match whole attribute names and survive bad numbers. Parsing a
 * request with no contents or response must give empty lists and a null response, and a hand-built
 * Sfp without contents must still convert.
 */
package com.lormelio.gcf.sfp.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormelio.gcf.sfp.Sfps;

import org.junit.jupiter.api.Test;

class SfpMessageTest {

    static FileMeta file(String id, int seq, String name, long length) {
        FileMeta fileMeta = new FileMeta();
        fileMeta.setId(id);
        fileMeta.setSeq(seq);
        fileMeta.setName(name);
        // Every file gets path "/in" and a desc derived from its name, so the round trip checks
        // fields that ResourceMeta.toMsg alone would not carry.
        fileMeta.setPath("/in");
        fileMeta.setLength(length);
        fileMeta.setDesc("d-" + name);
        return fileMeta;
    }

    @Test
    void madeMessageGoesToTextAndBack() {
        Sfp sfp = Sfps.make();
        sfp.getHead().setId("req-1");
        sfp.getHead().setVersion("1.0");
        sfp.getHead().setKeepalived(true);
        SfpRequest request = sfp.getRequest();
        request.setOperation("PUT");
        request.setType("FILE");
        request.setDir("inbox");
        FolderMeta folder = new FolderMeta();
        folder.setId("dir-1");
        folder.setSeq(3);
        folder.setName("docs");
        folder.setPath("/docs");
        request.getContents().addFolder(folder);
        request.getContents().addFile(file("f-1", 1, "a.txt", 12));
        request.getContents().addFile(file("f-2", 2, "b.bin", 9000));
        // Sfps.make already provides a response, so the result can be set directly even on a
        // request message.
        sfp.getResponse().getResult().setResult(ResultCode.SUCCESS, "done");

        Sfp back = new Sfp();
        // The whole check is this one round trip: text out, then parsed into a fresh Sfp.
        back.fromMsg(sfp.toMsg());

        assertEquals("req-1", back.getHead().getId());
        assertEquals("1.0", back.getHead().getVersion());
        assertTrue(back.getHead().isKeepalived());
        assertEquals("PUT", back.getRequest().getOperation());
        assertEquals("FILE", back.getRequest().getType());
        assertEquals("inbox", back.getRequest().getDir());
        assertEquals(1, back.getRequest().getContents().getFolderMetas().size());
        FolderMeta folderBack = back.getRequest().getContents().getFolderMetas().get(0);
        assertTrue(folderBack.isDirectory());
        // Comparing the printed forms catches any folder field lost in the round trip at once.
        assertEquals(folder.toString(), folderBack.toString());
        assertEquals(2, back.getRequest().getContents().getFileMetas().size());
        // Index 1 also checks that file order is kept.
        FileMeta fileBack = back.getRequest().getContents().getFileMetas().get(1);
        assertEquals("f-2", fileBack.getId());
        assertEquals(Integer.valueOf(2), fileBack.getSeq());
        assertEquals("b.bin", fileBack.getName());
        assertEquals("/in", fileBack.getPath());
        assertEquals(Long.valueOf(9000), fileBack.getLength());
        assertEquals("d-b.bin", fileBack.getDesc());
        assertEquals("a.txt", back.getRequest().getContents().getFileMetas().get(0).getName());
        assertEquals(ResultCode.SUCCESS, back.getResponse().getResult().getCode());
        assertEquals("done", back.getResponse().getResult().getDesc());
    }

    @Test
    void fileEntryReadsWholeAttributeNamesAndBadNumbers() {
        FileMeta fileMeta = new FileMeta();
        // gid comes before id, so the id lookup must not match inside "gid"; seq and length are
        // both non-numeric.
        fileMeta.fromMsg("<file gid=\"g-9\" id=\"f-1\" seq=\"x\" name=\"a\" length=\"abc\" />");

        assertEquals("f-1", fileMeta.getId());
        // An unreadable seq becomes null, while an unreadable length becomes 0.
        assertNull(fileMeta.getSeq());
        assertEquals(Long.valueOf(0), fileMeta.getLength());
    }

    @Test
    void requestWithoutContentsHasNoEntries() {
        Sfp sfp = new Sfp();
        // No contents element and no response element at all.
        sfp.fromMsg("<sfp>\n<head>\n\t<id>7</id>\n</head>\n<request>\n\t<operation>TEST</operation>\n</request>\n</sfp>");

        assertEquals("7", sfp.getHead().getId());
        assertEquals("TEST", sfp.getRequest().getOperation());
        assertTrue(sfp.getRequest().getContents().getFileMetas().isEmpty());
        assertTrue(sfp.getRequest().getContents().getFolderMetas().isEmpty());
        // A parsed message without a response element has none, unlike one from Sfps.make.
        assertNull(sfp.getResponse());
    }

    @Test
    void requestBuiltWithoutContentsGoesToText() {
        Sfp sfp = new Sfp();
        // Built by hand with no contents set, yet toMsg still works and the parsed copy gets an
        // empty file list.
        sfp.setHead(new Head());
        sfp.setRequest(new SfpRequest());
        sfp.getRequest().setOperation("TEST");

        Sfp back = new Sfp();
        back.fromMsg(sfp.toMsg());

        assertEquals("TEST", back.getRequest().getOperation());
        assertTrue(back.getRequest().getContents().getFileMetas().isEmpty());
    }
}
