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
				Map<String, byte[]> parts = ApiServer.multipart(call);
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
}
