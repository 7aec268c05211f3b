// Part of the replacement API server (see ApiServer): the album page upload endpoint.
// UPLOADALBUMIMAGE is a multipart POST (AlbumNameActivity): one image part named after the page
// ("Cover0", "Page3", ... or "BookSide" for the spine) and a "Data" part holding
// {"Token","AlbumId","Title","Information","ProductSpecId"}. Each image is kept and served back;
// the album's record (in albums, by AlbumId) lists the URL of every part under "Images".
package com.elreno.server;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlbumApi {

	/** Uploaded albums by AlbumId: MemberId, Title, Information, ProductSpecId, Images {part: URL}. */
	public static final Map<String, JSONObject> albums = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

	static void register(final ApiServer server) {
		server.on("UPLOADALBUMIMAGE", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				Map<String, byte[]> parts = multipart(call);
				if (!parts.containsKey("Data")) {
					throw new ApiServer.Fail(400, "缺少Data");
				}
				JSONObject data = new JSONObject(new String(parts.remove("Data"), StandardCharsets.UTF_8));
				String memberId = server.tokens.get(data.optString("Token"));
				if (memberId == null || !server.members.containsKey(memberId)) {
					throw new ApiServer.Fail(1002, "登录已过期，请重新登录");
				}
				String albumId = data.optString("AlbumId");
				if (albumId.length() == 0 || parts.isEmpty()) {
					throw new ApiServer.Fail(400, "缺少相册或图片");
				}
				synchronized (albums) {
					JSONObject album = albums.get(albumId);
					if (album == null) {
						album = new JSONObject().put("AlbumId", albumId).put("Images", new JSONObject());
						albums.put(albumId, album);
					} else if (!album.getString("MemberId").equals(memberId)) {
						throw new ApiServer.Fail(403, "不是你的相册");
					}
					album.put("MemberId", memberId).put("Title", data.optString("Title"))
							.put("Information", data.optString("Information"))
							.put("ProductSpecId", data.optString("ProductSpecId"));
					for (Map.Entry<String, byte[]> part : parts.entrySet()) {
						album.getJSONObject("Images").put(part.getKey(),
								server.serve("albums/" + albumId + "/" + part.getKey() + ".jpg", part.getValue()));
					}
				}
				return ApiServer.ok();
			}
		});
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(ApiServer.Call call) throws ApiServer.Fail {
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new ApiServer.Fail(400, "不是multipart请求");
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
		String body = new String(call.raw, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		for (String piece : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = piece.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = piece.substring(0, headEnd);
			int name = head.indexOf("name=\"");
			if (name < 0) {
				continue;
			}
			String partName = head.substring(name + 6, head.indexOf('"', name + 6));
			String content = piece.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			parts.put(partName, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
