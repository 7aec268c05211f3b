// Part of the replacement API server (see ApiServer): the home, stories and member-centre endpoints.
// Banners, product sets (ids 1 and 2; their products are shop's) and topics come from the
// catalogue's "banners", "productSets" and "topics"; a file name there is answered as its URL
// under /files/, a link with "://" is sent as it is.
package com.elreno.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

	static void register(final ApiServer server) {
		// Home: every banner and product set (PageSize 0 = all), images and links as URLs.
		server.on("HOMEINDEX", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONArray banners = new JSONArray();
				JSONArray all = page(server.catalogue.getJSONArray("banners"), call.body);
				for (int i = 0; i < all.length(); i++) {
					JSONObject b = all.getJSONObject(i);
					String link = b.getString("LinkUrl");
					banners.put(new JSONObject().put("PromotionId", b.getString("PromotionId"))
							.put("PhotoUrl", server.fileUrl(b.getString("PhotoUrl")))
							.put("LinkUrl", link.contains("://") ? link : server.fileUrl(link)));
				}
				return ApiServer.ok().put("Banners", banners).put("ProductSets", productSets(server));
			}
		});

		// Stories: one page of topics (PageIndex counts from 1).
		server.on("LISTTOPICS", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONArray topics = new JSONArray();
				JSONArray all = page(server.catalogue.getJSONArray("topics"), call.body);
				for (int i = 0; i < all.length(); i++) {
					JSONObject t = new JSONObject(all.getJSONObject(i).toString());
					t.put("AppPhoto", server.fileUrl(t.getString("AppPhoto")));
					t.put("LinkUrl", server.fileUrl(t.getString("LinkUrl")));
					topics.put(t);
				}
				return ApiServer.ok().put("Topics", topics);
			}
		});

		// Member centre: the member's orders counted by Status (2 unpaid, 3 in production,
		// 4 shipped, 5 done), the push flag (on until the member turns it off) and the help page.
		server.on("MEMBERCENTER", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				int[] count = new int[6];
				synchronized (server.orders) {
					for (JSONObject order : server.orders.values()) {
						int status = order.optInt("Status");
						if (member.optString("MemberId").equals(order.optString("MemberId")) && status >= 2
								&& status <= 5) {
							count[status]++;
						}
					}
				}
				JSONObject info = new JSONObject().put("MemberId", member.optString("MemberId"))
						.put("NickName", member.optString("NickName")).put("Avator", member.optString("Avator"))
						.put("PushMessageStatus", member.optInt("PushMessageStatus", 1));
				return ApiServer.ok().put("NotPaySaleOrder", count[2]).put("MakeSaleOrder", count[3])
						.put("DeliverGoodsSaleOrder", count[4]).put("FinishSaleOrder", count[5])
						.put("MemberInfo", info)
						.put("HelpCenterUrl", server.fileUrl(server.catalogue.getString("helpCenterUrl")));
			}
		});

		// Avatar: multipart parts "Avator" (the JPEG) and "Data" ({"Token":…}); the image is kept,
		// becomes the member's Avator and its URL is answered.
		server.on("UPLOADHEADIMAGE", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				Map<String, byte[]> parts = ApiServer.multipart(call);
				if (!parts.containsKey("Data") || !parts.containsKey("Avator")) {
					throw new ApiServer.Fail(400, "缺少头像");
				}
				JSONObject data = new JSONObject(new String(parts.get("Data"), StandardCharsets.UTF_8));
				JSONObject member = server.member(new ApiServer.Call(data, call.raw, call.exchange));
				String url = server.serve("avatar/" + member.getString("MemberId") + "-" + System.nanoTime() + ".jpg",
						parts.get("Avator"));
				member.put("Avator", url);
				return ApiServer.ok().put("ImageUrl", url);
			}
		});
	}

	/** The catalogue's product sets with their images as URLs. */
	private static JSONArray productSets(ApiServer server) throws Exception {
		JSONArray sets = new JSONArray();
		JSONArray all = server.catalogue.getJSONArray("productSets");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = new JSONObject(all.getJSONObject(i).toString());
			s.put("AppPhoto", server.fileUrl(s.getString("AppPhoto")));
			sets.put(s);
		}
		return sets;
	}

	/** Page PageIndex (from 1; 0 is the first too) of PageSize entries; PageSize 0 gives all. */
	private static JSONArray page(JSONArray all, JSONObject body) throws Exception {
		int size = body.optInt("PageSize");
		int from = size == 0 ? 0 : Math.max(body.optInt("PageIndex"), 1) * size - size;
		int to = size == 0 ? all.length() : Math.min(from + size, all.length());
		JSONArray page = new JSONArray();
		for (int i = from; i < to; i++) {
			page.put(all.get(i));
		}
		return page;
	}
}
