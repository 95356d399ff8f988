package com.evmero.framework.util;

import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The GridFS classes used here are deprecated in the MongoDB driver.
 */
@SuppressWarnings("deprecation")
public class MongoUtils {

	/**
	 * 从GridFS中删除文件
	 * 
	 * @param gridFSName
	 *            GridFS的名称
	 * @param key
	 *            文件的名称，或uploadFile返回的ObjectID
	 */
	public static void removeFile(MongoTemplate mongoTemplate,
			String gridFSName, String key) {
		GridFS g = new GridFS(mongoTemplate.getDb(), gridFSName);
		// Removes every file stored under this filename, and the file whose ObjectId it is.
		g.remove(key);
		if (ObjectId.isValid(key)) {
			g.remove(new ObjectId(key));
		}
	}

	/**
	 * 从GridFS中获取文件
	 * 
	 * @param gridFSName
	 *            GridFS的名称
	 * @param id
	 *            文件的ObjectID
	 * @return GridFS中的文件
	 */
	public static GridFSDBFile getFile(MongoTemplate mongoTemplate,
			String gridFSName, String id) {
		GridFS g = new GridFS(mongoTemplate.getDb(), gridFSName);
		// ObjectId throws on a string that is not a valid id. find returns null when no file
		// matches.
		return g.find(new ObjectId(id));
	}

	/**
	 * 将客户端上传的文件写入GridFS中
	 * 
	 * @param fileName
	 *            客户端上传文件的名称，相当于attachment.getOriginalFilename()
	 * @param data
	 *            客户端上传文件的字节数组，相当于attachment.getBytes()
	 * @param okey
	 *            先前在GridFS中的文件名称，或先前返回的ObjectID
	 * @return 新文件在GridFS中的ObjectID，文件未变时返回okey，文件被删除时返回null
	 */
	public static String uploadFile(MongoTemplate mongoTemplate,
			String gridFSName, String fileName, byte[] data,
			String changedFilename, String okey) {
		GridFS g = new GridFS(mongoTemplate.getDb(), gridFSName);
		// A blank changedFilename deletes okey and returns null. A blank fileName keeps okey.
		// Otherwise data is stored.
		if (changedFilename != null && !changedFilename.trim().equals("")) {
			if (fileName != null && !fileName.trim().equals("")) {
				// An unchanged name, okey itself or the name of the file that okey identifies, means
				// nothing is written.
				GridFSDBFile old = ObjectId.isValid(okey) ? g.find(new ObjectId(okey)) : null;
				if (changedFilename.equals(okey) || old != null && changedFilename.equals(old.getFilename())) {
					return okey;
				}
				GridFSInputFile gfsfile = g.createFile(data);
				gfsfile.setFilename(changedFilename);
				gfsfile.save();
				if (okey != null && !okey.equals("")) {
					// The old file goes only after the new save, so a failed save keeps it.
					removeFile(mongoTemplate, gridFSName, okey);
				}
				// Returns the new ObjectId string, not the filename.
				return gfsfile.getId().toString();
			} else {//如果客户端没有上传文件，则保持原文件不变
				return okey;
			}
		} else {
			if (okey != null && !okey.equals("")) {
				removeFile(mongoTemplate, gridFSName, okey);
				return null;
			}
		}
		return null;
	}
}
