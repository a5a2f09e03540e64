/*
 * Exercises FileUtil's path-string helpers and its file operations inside a JUnit temporary
 * folder, created before and deleted after each test.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesAndPaths() {
        assertEquals("clip.v1.mp4", FileUtil.getFileName("/a/b.c/clip.v1.mp4"));
        // Only the dot after the last slash counts, so the dotted folder "b.c" is kept and just
        // ".mp4" is removed.
        assertEquals("/a/b.c/clip.v1", FileUtil.removeExtension("/a/b.c/clip.v1.mp4"));
        assertEquals("/a/b.c/clip", FileUtil.removeExtension("/a/b.c/clip"));
        assertEquals("/a/b.c", FileUtil.getParentPath("/a/b.c/clip.mp4"));
        // A path without a slash gives an empty parent, not null.
        assertEquals("", FileUtil.getParentPath("clip.mp4"));
        assertTrue(FileUtil.hasSpecialSymbols("a:b"));
        assertTrue(FileUtil.hasSpecialSymbols("a/b"));
        // Spaces and parentheses are allowed; colon and slash are not.
        assertFalse(FileUtil.hasSpecialSymbols("my video (1)"));
        assertTrue(FileUtil.isHiddenName(".nomedia"));
        // Only a leading dot makes a name hidden.
        assertFalse(FileUtil.isHiddenName("a.nomedia"));
        // Below 1024 bytes the size is plain bytes; 1536 / 1024 = 1.5 gives "1.50KB". The second
        // argument caps the unit: 2147483648 bytes is 2.00GB with a GB cap but 2048.00MB with a MB
        // cap.
        assertEquals("1023B", FileUtil.formatFileSize(1023, 1073741824L));
        assertEquals("1.50KB", FileUtil.formatFileSize(1536, 1073741824L));
        assertEquals("2.00GB", FileUtil.formatFileSize(2147483648L, 1073741824L));
        assertEquals("2048.00MB", FileUtil.formatFileSize(2147483648L, 1048576L));
    }

    @Test
    public void copyRenameAndDeleteFiles() throws Exception {
        String dir = tmp.getRoot() + "/x/y";
        // The intermediate folder x is created as well.
        assertTrue(FileUtil.createDir(dir));
        File src = new File(dir, "a.txt");
        Files.write(src.toPath(), "abc".getBytes());
        // The destination folder c doesn't exist yet, so the copy creates it.
        assertTrue(FileUtil.copyFile(src.getPath(), tmp.getRoot() + "/c/copy.txt"));
        // A directory as destination puts the copy inside it under the source's name.
        assertTrue(FileUtil.copyFile(src.getPath(), tmp.getRoot().getPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(tmp.getRoot(), "a.txt").toPath())));
        // A missing source gives false.
        assertFalse(FileUtil.copyFile(dir + "/none", tmp.getRoot() + "/n"));
        // Renaming onto an existing file is refused.
        assertFalse(FileUtil.renameFile(src.getPath(), tmp.getRoot() + "/c/copy.txt"));
        assertTrue(FileUtil.renameFile(src.getPath(), dir + "/b.txt"));
        assertFalse(src.exists());
        assertEquals(3, FileUtil.getFileSize(dir + "/b.txt"));
        // deleteFile refuses a directory, while deleteDir removes x with all its contents.
        assertFalse(FileUtil.deleteFile(dir));
        assertTrue(FileUtil.deleteDir(tmp.getRoot() + "/x"));
        assertFalse(FileUtil.fileExists(tmp.getRoot() + "/x"));
        assertTrue(FileUtil.fileExists(tmp.getRoot() + "/c/copy.txt"));
    }
}
