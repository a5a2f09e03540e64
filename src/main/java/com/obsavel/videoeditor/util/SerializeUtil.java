package com.obsavel.videoeditor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** deep copies of entities through Java serialization */
public class SerializeUtil {

	/** a deep copy of a Serializable object (an entity or a list of them); null when it can't be copied */
	public static Object deepCopy(Object src) {
		// Null and non-Serializable input return null rather than throwing.
		if (!(src instanceof Serializable)) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(src);
			out.close();
			// Reading back the bytes just written builds a new object graph; transient fields come
			// back at their default values.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object copy = in.readObject();
			in.close();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> deepCopyList(List<T> src) {
		if (src == null) {
			return new ArrayList<T>();
		}
		// Rewrapped in a new ArrayList so the cast back to ArrayList holds whatever List type src
		// is.
		ArrayList<T> copy = (ArrayList<T>) deepCopy(new ArrayList<T>(src));
		// Null input and a failed copy both give an empty list, never null.
		return copy == null ? new ArrayList<T>() : copy;
	}
}
