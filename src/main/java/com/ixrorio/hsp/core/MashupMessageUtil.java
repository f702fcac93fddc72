/*
 * Each value is written as a tag byte followed by its payload. request encodes the message and
 * posts it to /hsp13 through HttpUtil, and the handler gets either the raw reply bytes or a
 * failure result. decode rebuilds any tagged value. load fills an existing object from a reply
 * that holds one object.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.xdr.hsp13.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 메시지 서버(HSP13)의 요청과 응답. 메시지는 공개 필드를 이름과 값으로 쓰는 작은 바이너리 형식으로
 * 오간다. 메시지 객체는 자신의 클래스 이름을 함께 쓰므로 받는 쪽은 어떤 메시지인지 안다.
 */
public final class MashupMessageUtil {
	private static final String PATH = "/hsp13";

	/**
	 * 응답 바이트를 그대로 넘기고, 200이 아닌 상태는 실패한 교환으로 본다.
	 */
	private static final HttpUtil.Payload BYTES = new HttpUtil.Payload() {
		public Object read(int statusCode, byte[] body) throws IOException {
			if (statusCode != 200) {
				throw new IOException("HTTP " + statusCode);
			}
			return body;
		}
	};

	private MashupMessageUtil() {
	}

	/**
	 * 모든 요청에 실리는 헤더를 채운다.
	 */
	public static void makeHeader(Header header) {
		// Needs HSPCore.createInstance to have run first; memberNo is 0 until login.
		header.gameNo = HSPCore.getInstance().getGameNo();
		header.memberNo = HSPCore.getInstance().getMemberNo();
	}

	/**
	 * 요청을 설정된 서버로 보내고, 응답 바이트 또는 실패 결과를 핸들러에 넘긴다.
	 */
	public static void request(Object req, HSPResHandler handler) {
		HttpUtil.request(PATH, "application/octet-stream", encode(req), handler, BYTES);
	}

	/**
	 * 응답 바이트를 ans에 채운다.
	 */
	public static void load(Object ans, byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// These two reads skip the 'O' tag and the class name, so the reply's class is never
			// checked against ans; only the field names must match.
			in.readByte();
			in.readUTF();
			readFields(in, ans);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot load " + ans.getClass().getName(), e);
		}
	}

	public static byte[] encode(Object message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			writeValue(new DataOutputStream(bytes), message);
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot encode " + message, e);
		}
	}

	public static Object decode(byte[] data) {
		try {
			return readValue(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot decode", e);
		}
	}

	/**
	 * Examples: "hi" is 'S', int 2 and then 2 bytes, 7 bytes in all. A List of two Integers is
	 * 'L', int 2 and then two 5-byte 'I' entries, 15 bytes in all. A null anywhere is kept as 'N'.
	 */
	private static void writeValue(DataOutputStream out, Object value) throws Exception {
		if (value == null) {
			out.writeByte('N');
		} else if (value instanceof String) {
			byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
			out.writeByte('S');
			out.writeInt(utf8.length);
			out.write(utf8);
		} else if (value instanceof Long) {
			out.writeByte('J');
			out.writeLong((Long) value);
		} else if (value instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) value);
		} else if (value instanceof Byte) {
			out.writeByte('B');
			out.writeByte((Byte) value);
		} else if (value instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean((Boolean) value);
		} else if (value instanceof List) {
			out.writeByte('L');
			out.writeInt(((List<?>) value).size());
			for (Object item : (List<?>) value) {
				writeValue(out, item);
			}
		} else if (value instanceof Map) {
			out.writeByte('M');
			out.writeInt(((Map<?, ?>) value).size());
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				writeValue(out, entry.getKey());
				writeValue(out, entry.getValue());
			}
		} else {
			// Any type not matched above, including other boxed numbers, is written as an object:
			// its class name, then each public non-static field (inherited ones included) as a
			// name and a value.
			out.writeByte('O');
			out.writeUTF(value.getClass().getName());
			List<Field> fields = new ArrayList<Field>();
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
			out.writeInt(fields.size());
			for (Field field : fields) {
				out.writeUTF(field.getName());
				writeValue(out, field.get(value));
			}
		}
	}

	private static Object readValue(DataInputStream in) throws Exception {
		int tag = in.readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'S':
			byte[] utf8 = new byte[in.readInt()];
			in.readFully(utf8);
			return new String(utf8, StandardCharsets.UTF_8);
		case 'J':
			return in.readLong();
		case 'I':
			return in.readInt();
		case 'B':
			return in.readByte();
		case 'Z':
			return in.readBoolean();
		case 'L':
			List<Object> list = new ArrayList<Object>();
			for (int i = in.readInt(); i > 0; i--) {
				list.add(readValue(in));
			}
			return list;
		case 'M':
			// Lists come back as ArrayList and maps as HashMap, so map entry order is not kept.
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (int i = in.readInt(); i > 0; i--) {
				map.put(readValue(in), readValue(in));
			}
			return map;
		case 'O':
			// The class is loaded and initialized by name and needs a no-argument constructor that
			// reflection can call.
			Object message = Class.forName(in.readUTF(), true,
					MashupMessageUtil.class.getClassLoader()).getDeclaredConstructor().newInstance();
			readFields(in, message);
			return message;
		default:
			throw new IOException("unknown tag " + tag);
		}
	}

	private static void readFields(DataInputStream in, Object message) throws Exception {
		for (int i = in.readInt(); i > 0; i--) {
			// A field name that the receiving class lacks as a public field throws. encode, decode
			// and load wrap such errors in IllegalArgumentException.
			Field field = message.getClass().getField(in.readUTF());
			field.set(message, readValue(in));
		}
	}
}
