// Part of the replacement API server (see ApiServer): the order list and detail, order removal and receipt, member coupons, address removal and default.
// An order in server.orders holds the fields the app reads (SaleOrderId, OrderNo, Status 2 unpaid, 3 in production,
// 4 shipped, 5 done, ActualPayment, Checkintime, ExpireTime, OrderItems), its MemberId and the AddressBook it goes to.
package com.elreno.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OrdersApi {

	static void register(final ApiServer server) {

		// The member's orders, newest first; Status 1 all, 2–5 only that status. The app sends PageIndex and PageSize 0
		// (or neither): all of them.
		server.on("LISTSALEORDER", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = server.member(call).getString("MemberId");
				int status = call.body.optInt("Status", 1);
				List<JSONObject> mine = new ArrayList<JSONObject>();
				synchronized (server.orders) {
					for (JSONObject order : server.orders.values()) {
						if (memberId.equals(order.optString("MemberId"))
								&& (status == 1 || order.getInt("Status") == status)) {
							mine.add(0, order);
						}
					}
				}
				JSONArray list = new JSONArray();
				for (JSONObject order : mine) {
					list.put(new JSONObject(order, new String[] { "SaleOrderId", "OrderNo", "Status", "ActualPayment",
							"Checkintime", "OrderItems" }));
				}
				return ApiServer.ok().put("SaleOrders", list);
			}
		});

		// One order of the member, with the address it goes to.
		server.on("SALEORDERDETAIL", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = order(server, call);
				return ApiServer.ok().put("AddressBook", order.getJSONObject("AddressBook"))
						.put("SaleOrder", new JSONObject(order, new String[] { "SaleOrderId", "OrderNo", "Status",
								"ActualPayment", "Checkintime", "ExpireTime", "OrderItems" }));
			}
		});

		// Only an unpaid order may be removed.
		server.on("REMOVESALEORDER", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = order(server, call);
				if (order.getInt("Status") != 2) {
					throw new ApiServer.Fail(1, "只能删除待支付的订单");
				}
				server.orders.remove(order.getString("SaleOrderId"));
				return ApiServer.ok();
			}
		});

		// A shipped order becomes done.
		server.on("CONFIRMRECEIPT", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = order(server, call);
				if (order.getInt("Status") != 4) {
					throw new ApiServer.Fail(1, "订单尚未发货");
				}
				order.put("Status", 5);
				return ApiServer.ok();
			}
		});

		// The member's coupons (the app sends "token" in lower case); an unused one past its ExpireDate is 3, expired.
		server.on("LISTMEMBERCOUPON", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = ShopApi.memberId(server, call.body.optString("token"));
				String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
				JSONArray list = new JSONArray();
				synchronized (server.memberCoupons) {
					for (JSONObject coupon : server.memberCoupons.values()) {
						if (memberId.equals(coupon.optString("MemberId"))) {
							JSONObject c = new JSONObject(coupon, new String[] { "MemberCouponId", "Status", "Comment",
									"ExpireDate", "BeginDate", "Name", "Type", "LowTotalPrice", "FaceValue" });
							if (c.getInt("Status") == 1 && c.getString("ExpireDate").compareTo(now) < 0) {
								c.put("Status", 3);
							}
							list.put(c);
						}
					}
				}
				return ApiServer.ok().put("Coupon", list);
			}
		});

		server.on("DELETEADDRESSBOOK", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				server.addresses.remove(address(server, call).getString("AddressBookId"));
				return ApiServer.ok();
			}
		});

		// The address becomes the member's only default one.
		server.on("SETDEFAULTADDRESSBOOK", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject chosen = address(server, call);
				synchronized (server.addresses) {
					for (JSONObject a : server.addresses.values()) {
						if (a.getString("MemberId").equals(chosen.getString("MemberId"))) {
							a.put("IsDefaultAddress", a == chosen);
						}
					}
				}
				return ApiServer.ok();
			}
		});
	}

	/** The request's order (SaleOrderId) if it is the member's. */
	private static JSONObject order(ApiServer server, ApiServer.Call call) throws Exception {
		return owned(server, call, server.orders, "SaleOrderId", "订单不存在");
	}

	/** The request's address (AddressBookId) if it is the member's. */
	private static JSONObject address(ApiServer server, ApiServer.Call call) throws Exception {
		return owned(server, call, server.addresses, "AddressBookId", "地址不存在");
	}

	private static JSONObject owned(ApiServer server, ApiServer.Call call, Map<String, JSONObject> map, String key,
			String missing) throws Exception {
		String memberId = server.member(call).getString("MemberId");
		JSONObject found = map.get(call.body.optString(key));
		if (found == null || !memberId.equals(found.optString("MemberId"))) {
			throw new ApiServer.Fail(1, missing);
		}
		return found;
	}
}
