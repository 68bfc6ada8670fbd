package com.solvomex.io;

import static org.junit.Assert.*;

import android.os.Environment;

import com.solvomex.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIOTest {
	// FileIO keeps the external storage path of the first test in this sandbox
	static String root;
	FileIO io;

	@Before
	public void setUp() {
		if (root == null)
			root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuad";
		io = new FileIO();
		io.setDirRoot(root);
	}

	@Test
	public void filesAreWrittenReadCopiedMovedAndDeletedUnderTheRoot() throws Exception {
		// Parent folders are created as needed. The others-execute permission shows up later, so
		// it is polled.
		assertTrue(io.createNewFile("/a/b/new.txt"));
		assertTrue(TestSupport.await(() -> {
			try {
				return Files.getPosixFilePermissions(new File(root + "/a/b/new.txt").toPath())
						.contains(PosixFilePermission.OTHERS_EXECUTE);
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(io.write("a/log.txt", "one", "UTF-8"));
		assertTrue(io.continuesWrite("a/log.txt", ",two"));
		assertTrue(io.continuesWriteBackup("a/log.txt", ",three".getBytes()));
		// read takes an absolute path, while the other calls are relative to the root.
		assertEquals("one,two,three", new String(io.read(root + "/a/log.txt")));
		assertTrue(io.copyFile("a/log.txt", "a/copy.txt"));
		assertTrue(io.move("a/copy.txt", "a/b/moved.txt"));
		assertFalse(io.exists("a/copy.txt"));
		// rename takes only the new name, and the file stays in its folder.
		assertTrue(io.rename("a/b/moved.txt", "renamed.txt"));
		assertEquals("one,two,three", new String(io.read(root + "/a/b/renamed.txt")));
		// Keeps names containing any of the given strings, so "named" matches "renamed.txt".
		String[] names = io.getDirFileName("a/b", new String[] { "xyz", "named" });
		assertEquals(Arrays.asList("renamed.txt"), Arrays.asList(names));
		assertEquals(2, io.getDirFileName("a/b").length);
		// Deletes the folder with everything under it.
		assertTrue(io.delDirFile("a"));
		assertFalse(new File(root + "/a").exists());
	}

	@Test
	public void missingFilesBomAndFiltersAreHandled() throws Exception {
		// Missing paths give null, false, an empty list or size 0 rather than throwing.
		assertNull(io.read(root + "/none.txt"));
		assertFalse(io.delDirFile("none"));
		assertEquals(0, io.getDirFileName("none").length);
		assertEquals(0, io.fileSize("none.txt"));
		// EF BB BF is the UTF-8 byte order mark. readUTFNOBON strips it and leaves input without
		// one unchanged.
		io.write("bom.txt", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' });
		assertEquals("hi", new String(io.readUTFNOBON("bom.txt")));
		assertEquals("hi", new String(io.readUTFNOBON("hi".getBytes())));
		// A null charset is accepted.
		io.write("x.log", "x", null);
		assertEquals(0, io.getDirFileName("", "nomatch").length);
		assertEquals(1, io.getDirFileName("", new String[] { ".log" }).length);
	}

	@Test
	public void intsConvertToLittleEndianBytesAndBack() {
		// Little-endian, lowest byte first: 0x12345678 becomes 78 56 34 12.
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, Convert2.intoBytes(0x12345678));
		assertEquals(-2, Convert2.bytes4toInt(Convert2.intoBytes(-2)));
		// Only the first four bytes are read. 01 00 00 80 sets the sign bit, giving 0x80000001.
		assertEquals(0x80000001, Convert2.bytes4toInt(new byte[] { 1, 0, 0, (byte) 0x80, 9 }));
	}
}
