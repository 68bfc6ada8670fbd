package com.solvomex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aPingAndAnUploadReachTheServer() throws Exception {
		File uploads = folder.newFolder();
		TestSupport.startStub(TestSupport.WWW, uploads);
		// The static ping gives 1 on success and -1 on an error page or a refused connection.
		assertEquals(1, Upload.serverConnection("http://adserver.example/mmc/send.php"));
		byte[] data = new byte[5000];
		// Fixed seed, so the payload is the same every run.
		new Random(7).nextBytes(data);
		Upload upload = new Upload();
		// The file name is appended after "fileName=". The stub saves the body under that name and
		// replies with the name and the byte count.
		upload.urlStr = "http://localhost/up.php?fileName=";
		assertEquals("report.bin 5000", upload.serverConnection(data, "report.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(uploads, "report.bin").toPath()));
	}

	@Test
	public void failuresGiveMinusOneAndAnEmptyReply() throws Exception {
		TestSupport.startStub(TestSupport.WWW, folder.newFolder());
		assertEquals(-1, Upload.serverConnection("http://adserver.example/no/such/page"));
		// Port 1 refuses connections.
		assertEquals(-1, Upload.serverConnection("http://localhost:1/"));
		Upload upload = new Upload();
		upload.urlStr = "http://localhost:1/up.php?fileName=";
		// A failed upload replies with an empty string.
		assertEquals("", upload.serverConnection(new byte[] { 1, 2 }, "x.bin"));
	}
}
