/*
 * Runs MongoUtils' GridFS helpers against an in-memory server rebuilt for every test, counting the
 * files in the attachments bucket to show when an upload replaces, keeps or removes the previous
 * file. The last argument of uploadFile names that previous file, either by name or by the id an
 * earlier upload returned.
 */
package com.evmero.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The GridFS helpers against mongo-java-server, an in-memory MongoDB server on loopback.
 */
@SuppressWarnings("deprecation")
public class MongoUtilsTest {

	private static final String FS = "attachments";

	private MongoServer server;

	private MongoClient client;

	private MongoTemplate mongoTemplate;

	@Before
	public void startServer() {
		server = new MongoServer(new MemoryBackend());
		// Port 0 lets the system pick a free port, and the client connects to whatever address was
		// bound.
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		client = new MongoClient(new ServerAddress(server.getLocalAddress()));
		mongoTemplate = new MongoTemplate(client, "test");
	}

	@After
	public void stopServer() {
		// The client is closed first so its connections are released before the server stops.
		client.close();
		server.shutdownNow();
	}

	private int storedFiles() {
		// Counts through the plain GridFS API, independent of MongoUtils.
		return new GridFS(mongoTemplate.getDb(), FS).getFileList().count();
	}

	private byte[] read(String id) throws Exception {
		GridFSDBFile file = MongoUtils.getFile(mongoTemplate, FS, id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Throws NullPointerException when getFile found nothing, so read is used only for ids
		// that should exist.
		file.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void uploadStoresTheFileAndReplacesTheOldOne() throws Exception {
		String first = MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "first".getBytes(), "a.txt", null);
		// The returned value is an ObjectId string, the id of the stored file.
		assertTrue(ObjectId.isValid(first));
		assertArrayEquals("first".getBytes(), read(first));

		String second = MongoUtils.uploadFile(mongoTemplate, FS, "b.txt", "second".getBytes(), "b.txt", "a.txt");
		assertArrayEquals("second".getBytes(), read(second));
		// The old file, named a.txt, is deleted once a different name is uploaded, leaving one
		// stored file.
		assertNull(MongoUtils.getFile(mongoTemplate, FS, first));
		assertEquals(1, storedFiles());

		// The id that an upload returned names the file to replace as well.
		String third = MongoUtils.uploadFile(mongoTemplate, FS, "c.txt", "third".getBytes(), "c.txt", second);
		assertArrayEquals("third".getBytes(), read(third));
		assertNull(MongoUtils.getFile(mongoTemplate, FS, second));
		assertEquals(1, storedFiles());
	}

	@Test
	public void anUnchangedNameOrNoUploadKeepsTheOldFile() {
		String id = MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "first".getBytes(), "a.txt", null);

		// The new name equals the old one, so nothing is stored and the old value comes back.
		assertEquals("a.txt", MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "other".getBytes(), "a.txt", "a.txt"));
		// A blank first name means no upload, so the old value is returned though the other name
		// differs.
		assertEquals("a.txt", MongoUtils.uploadFile(mongoTemplate, FS, " ", "other".getBytes(), "c.txt", "a.txt"));
		// The old file is given by id and its stored name is still a.txt, so the id comes back and
		// no second file is stored.
		assertEquals(id, MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "other".getBytes(), "a.txt", id));
		assertEquals(1, storedFiles());
	}

	@Test
	public void aBlankChangedNameRemovesTheOldFile() {
		MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "first".getBytes(), "a.txt", null);

		// A blank second name with a changed value deletes the old file and returns null.
		assertNull(MongoUtils.uploadFile(mongoTemplate, FS, "a.txt", "other".getBytes(), " ", "a.txt"));
		assertEquals(0, storedFiles());
		// An id that was never stored gives null rather than an exception.
		assertNull(MongoUtils.getFile(mongoTemplate, FS, new ObjectId().toString()));
	}
}
