// Part of the replacement API server (see ApiServer): the product, template, font, address-book, coupon, order-creation and payment endpoints.
//
// Catalogue keys used (data/catalogue.json): products (per ProductSetId, with ColorStyles, CoverPhotos by style, SizeSpecs,
// Pages, Paper), productSpecs (price and postage per product, size and page count), templates (per ProductIds; the zip is
// built from data/templates/<TemplateId>/), coupons and newMemberCoupons (given to a member the first time its coupons are
// asked for), couponCodes (codes typed at checkout).
//
// Amount rules (CALCULATIONAMOUNT and CREATESALEORDER): TotalPrice = sum of spec Price x Num; PostPrice = the highest spec
// PostPrice (one parcel); DiscountPrice = the chosen member coupon's FaceValue plus the typed code's FaceValue, each only when
// the member may use it and TotalPrice reaches its LowTotalPrice, at most TotalPrice; PointPrice (IsPoint) = the member's
// Points at 100 a yuan, at most what is left to pay; PayablePrice = TotalPrice + PostPrice - DiscountPrice - PointPrice.
// An order waits for payment (Status 2) for 24 hours; creating it uses the coupon (Status 2) and the points.
// Payments: the Alipay and WeChat stand-ins never pay, so RETURNPAYNOTIFY answers Status 1 (unpaid) until code among the
// tests marks the order paid (Status 3 or more), then 2.
package com.elreno.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers that read the catalogue and change the server's shared members, addresses,
 * member coupons and orders. One counter, starting at 1000 anew for each register call, numbers
 * new addresses, member coupons, orders and payments, so their ids are distinct within a run.
 * CALCULATIONAMOUNT and CREATESALEORDER both go through amounts, so a quote and the order built
 * from the same request agree. A payment can be started only on the member's unpaid, unexpired
 * order, and its PayId is kept in a map of this registration. The completion and notify calls find
 * the order only through that map. Times are kept as yyyy-MM-dd'T'HH:mm:ss text and compared as
 * strings.
 */
class ShopApi {

	/** The password the app's ProductDetailActivity opens template zips with. */
	static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
	/** The font served, under each name a template gives. */
	static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
	static final long PAY_HOURS = 24;

	static void register(final ApiServer server) {
		final AtomicInteger seq = new AtomicInteger(1000);
		final Set<String> couponsGiven = Collections.synchronizedSet(new HashSet<String>());
		final Map<String, String> payments = Collections.synchronizedMap(new HashMap<String, String>());

		// Products of a set (ProductSetId), as rows of the product list.
		server.on("LISTPRODUCTS", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String setId = call.body.optString("ProductSetId");
				JSONArray products = new JSONArray();
				JSONArray all = server.catalogue.getJSONArray("products");
				for (int i = 0; i < all.length(); i++) {
					JSONObject p = all.getJSONObject(i);
					if (p.getString("ProductSetId").equals(setId)) {
						products.put(new JSONObject().put("ProductId", p.getString("ProductId"))
								.put("Name", p.getString("Name")).put("Summary", p.getString("Summary"))
								.put("AppPhoto", server.fileUrl(p.getString("AppPhoto")))
								.put("BasePrice", p.getDouble("BasePrice")).put("OriginalPrice", p.getDouble("OriginalPrice")));
					}
				}
				return ApiServer.ok().put("Products", products);
			}
		});

		// One product with its photos, cover styles, sizes and page counts.
		server.on("PRODUCTDETAIL", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject p = product(server, call.body.optString("ProductId"));
				JSONArray photos = new JSONArray();
				for (int i = 0; i < p.getJSONArray("Photos").length(); i++) {
					photos.put(server.fileUrl(p.getJSONArray("Photos").getString(i)));
				}
				JSONObject product = new JSONObject().put("ProductId", p.getString("ProductId"))
						.put("Name", p.getString("Name")).put("Summary", p.getString("Summary"))
						.put("Content", p.getString("Content")).put("AppPhoto", server.fileUrl(p.getString("AppPhoto")))
						.put("Photos", photos).put("ColorStyles", p.getJSONArray("ColorStyles"))
						.put("SizeSpecs", p.getJSONArray("SizeSpecs")).put("Pages", p.getJSONArray("Pages"))
						.put("PaperId", p.getString("PaperId")).put("BindingId", p.getString("BindingId"))
						.put("BasePrice", p.getDouble("BasePrice")).put("OriginalPrice", p.getDouble("OriginalPrice"));
				return ApiServer.ok().put("Product", product);
			}
		});

		// The spec of the chosen size and page count, with the chosen style's cover.
		server.on("PRODUCTSPECDETAIL", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject p = product(server, call.body.optString("ProductId"));
				String style = call.body.optString("CoverStyle");
				if (!p.getJSONObject("CoverPhotos").has(style)) {
					throw new ApiServer.Fail(1, "没有这种封面样式");
				}
				JSONArray specs = server.catalogue.getJSONArray("productSpecs");
				for (int i = 0; i < specs.length(); i++) {
					JSONObject s = specs.getJSONObject(i);
					if (s.getString("ProductId").equals(p.getString("ProductId"))
							&& s.getString("SizeSpecId").equals(call.body.optString("SizeSpecId"))
							&& String.valueOf(s.getInt("Pages")).equals(call.body.optString("Pages"))) {
						return ApiServer.ok().put("ProductSpec", new JSONObject()
								.put("ProductSpecId", s.getString("ProductSpecId")).put("Price", s.getDouble("Price"))
								.put("PostPrice", s.getDouble("PostPrice")).put("MakeTime", s.getInt("MakeTime"))
								.put("CoverPhotoUrl", server.fileUrl(p.getJSONObject("CoverPhotos").getString(style))));
					}
				}
				throw new ApiServer.Fail(1, "该规格暂不可售");
			}
		});

		// Templates for a spec's product; each zip is built from its folder beside the catalogue.
		server.on("LISTTEMPLATES", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String specId = call.body.optString("ProductSpecId");
				String productId = spec(server, specId).getString("ProductId");
				JSONArray templates = new JSONArray();
				JSONArray all = server.catalogue.getJSONArray("templates");
				for (int i = 0; i < all.length(); i++) {
					JSONObject t = all.getJSONObject(i);
					if (t.getJSONArray("ProductIds").toString().contains("\"" + productId + "\"")) {
						String id = t.getString("TemplateId");
						int version = t.getInt("VersionNumber");
						String zipUrl = server.serve("templates/" + id + "_v" + version + ".zip",
								templateZip(new File(new File(server.dataDir, "templates"), id)));
						templates.put(new JSONObject().put("TemplateId", id).put("Amount", t.getDouble("Amount"))
								.put("Title", t.getString("Title")).put("ZipUrl", zipUrl)
								.put("AppPhoto", server.fileUrl(t.getString("AppPhoto")))
								.put("VersionNumber", version).put("ProductSpecId", specId));
					}
				}
				return ApiServer.ok().put("Templates", templates);
			}
		});

		// A font a template names (spaces removed): a copy of the machine's DejaVu Sans under that name.
		server.on("DOWNLOADFONT", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String name = call.body.optString("FontName");
				if (!templateFonts(new File(server.dataDir, "templates")).contains(name)) {
					throw new ApiServer.Fail(1, "没有这种字体");
				}
				String url = server.serve("fonts/" + name + ".ttf", Files.readAllBytes(FONT.toPath()));
				return ApiServer.ok().put("Typeface", new JSONObject().put("Name", name).put("Url", url));
			}
		});

		server.on("LISTADDRESSBOOK", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = memberId(server, call.body.optString("token"));
				JSONArray list = new JSONArray();
				for (JSONObject a : addressesOf(server, memberId)) {
					list.put(a);
				}
				return ApiServer.ok().put("AddressBook", list);
			}
		});

		server.on("ADDADDRESSBOOK", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = server.member(call).getString("MemberId");
				JSONObject a = new JSONObject().put("AddressBookId", String.valueOf(seq.incrementAndGet()))
						.put("MemberId", memberId);
				boolean first = addressesOf(server, memberId).isEmpty();
				fillAddress(server, a, call.body, first);
				server.addresses.put(a.getString("AddressBookId"), a);
				return ApiServer.ok().put("AddressBookId", a.getString("AddressBookId"));
			}
		});

		server.on("UPDATEADDRESSBOOK", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = server.member(call).getString("MemberId");
				JSONObject a = server.addresses.get(call.body.optString("AddressBookId"));
				if (a == null || !a.getString("MemberId").equals(memberId)) {
					throw new ApiServer.Fail(1, "地址不存在");
				}
				fillAddress(server, a, call.body, false);
				return ApiServer.ok();
			}
		});

		// The member's unused coupons (a new member is first given the catalogue's newMemberCoupons) and points.
		server.on("LISTAVAILABLEMAMBERCOUPON", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = memberId(server, call.body.optString("token"));
				if (couponsGiven.add(memberId)) {
					giveNewMemberCoupons(server, memberId, seq);
				}
				JSONArray list = new JSONArray();
				String now = format(new Date());
				synchronized (server.memberCoupons) {
					for (JSONObject c : server.memberCoupons.values()) {
						if (c.getString("MemberId").equals(memberId) && c.getInt("Status") == 1
								&& c.getString("ExpireDate").compareTo(now) > 0) {
							list.put(c);
						}
					}
				}
				return ApiServer.ok().put("Points", server.members.get(memberId).optInt("Points"))
						.put("Coupon", list);
			}
		});

		// A coupon code typed at checkout.
		server.on("CHECKMA", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String memberId = server.member(call).getString("MemberId");
				couponCode(server, memberId, call.body.optString("CouponNo"));
				return ApiServer.ok();
			}
		});

		server.on("CALCULATIONAMOUNT", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				Amounts a = amounts(server, member, call.body);
				return ApiServer.ok().put("TotalPrice", a.total.doubleValue()).put("PostPrice", a.post.doubleValue())
						.put("DiscountPrice", a.discount.doubleValue()).put("PointPrice", a.point.doubleValue())
						.put("PayablePrice", a.payable.doubleValue());
			}
		});

		server.on("CREATESALEORDER", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				String memberId = member.getString("MemberId");
				JSONObject address = server.addresses.get(call.body.optString("AddressBookId"));
				if (address == null || !address.getString("MemberId").equals(memberId)) {
					throw new ApiServer.Fail(1, "请选择收货地址");
				}
				Amounts a = amounts(server, member, call.body);
				Date now = new Date();
				String id = String.valueOf(seq.incrementAndGet());
				JSONObject order = new JSONObject().put("SaleOrderId", id)
						.put("OrderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id)
						.put("MemberId", memberId).put("Status", 2).put("ActualPayment", a.payable.doubleValue())
						.put("TotalPrice", a.total.doubleValue()).put("PostPrice", a.post.doubleValue())
						.put("DiscountPrice", a.discount.doubleValue()).put("PointPrice", a.point.doubleValue())
						.put("Points", a.points).put("MemberCouponId", call.body.optString("MemberCouponId"))
						.put("CouponSn", call.body.optString("CouponSn")).put("PostMode", call.body.optString("PostMode"))
						.put("Checkintime", format(now))
						.put("ExpireTime", format(new Date(now.getTime() + PAY_HOURS * 3600 * 1000)))
						.put("AddressBook", new JSONObject().put("AddressBookId", address.getString("AddressBookId"))
								.put("LinkMan", address.getString("LinkMan")).put("Mobile", address.getString("Mobile"))
								.put("Province", address.getString("Province")).put("City", address.getString("City"))
								.put("County", address.getString("County")).put("Address", address.getString("Address")))
						.put("OrderItems", a.items);
				if (a.coupon != null) {
					a.coupon.put("Status", 2);
				}
				member.put("Points", member.optInt("Points") - a.points);
				server.orders.put(id, order);
				return ApiServer.ok().put("SaleOrderId", id).put("NeedPayAmount", a.payable.doubleValue())
						.put("ExpireTime", order.getString("ExpireTime"));
			}
		});

		server.on("CREATEORDERALIPAY", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = payableOrder(server, call);
				String payId = "A" + seq.incrementAndGet();
				payments.put(payId, order.getString("SaleOrderId"));
				order.put("PayId", payId);
				return ApiServer.ok().put("AliPayInfo", new JSONObject().put("PayId", payId)
						.put("Sign", sign(payId + order.getDouble("ActualPayment")))
						.put("return_url", server.baseUrl() + "RETURNPAYNOTIFY"));
			}
		});

		server.on("CREATEORDERWEIXIN", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = payableOrder(server, call);
				String payId = "W" + seq.incrementAndGet();
				payments.put(payId, order.getString("SaleOrderId"));
				order.put("PayId", payId);
				String nonce = sign(payId).substring(0, 16);
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				return ApiServer.ok().put("TenPayInfo", new JSONObject().put("AppId", "YOUR_WX_APP_ID")
						.put("PartnerId", "YOUR_WX_PARTNER_ID").put("PrepayId", "wx" + payId)
						.put("Package", "Sign=WXPay").put("NonceStr", nonce).put("TimeStamp", time)
						.put("Sign", sign("wx" + payId + nonce + time)).put("PayId", payId));
			}
		});

		// The app says WeChat has finished; the payment itself is only known from the order.
		server.on("PAYCOMPLETEWECHATPAY", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				paidOrder(server, payments, call);
				return ApiServer.ok();
			}
		});

		// Status 2 when the order of the payment is paid, else 1.
		server.on("RETURNPAYNOTIFY", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject order = paidOrder(server, payments, call);
				return ApiServer.ok().put("Status", order.getInt("Status") >= 3 ? 2 : 1);
			}
		});
	}

	/** The amounts of an order request, with the items as an order keeps them. */
	static class Amounts {
		BigDecimal total = BigDecimal.ZERO, post = BigDecimal.ZERO, discount = BigDecimal.ZERO, point, payable;
		int points;
		JSONObject coupon;
		JSONArray items = new JSONArray();
	}

	static Amounts amounts(ApiServer server, JSONObject member, JSONObject body) throws Exception {
		Amounts a = new Amounts();
		JSONArray items = body.optJSONArray("OrderItem");
		if (items == null || items.length() == 0) {
			throw new ApiServer.Fail(1, "购物车是空的");
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject s = spec(server, item.optString("ProductSpecId"));
			JSONObject p = product(server, s.getString("ProductId"));
			int num = item.optInt("Num");
			if (num < 1) {
				throw new ApiServer.Fail(1, "商品数量不正确");
			}
			BigDecimal price = BigDecimal.valueOf(s.getDouble("Price"));
			a.total = a.total.add(price.multiply(BigDecimal.valueOf(num)));
			a.post = a.post.max(BigDecimal.valueOf(s.getDouble("PostPrice")));
			String size = "";
			for (int j = 0; j < p.getJSONArray("SizeSpecs").length(); j++) {
				JSONObject z = p.getJSONArray("SizeSpecs").getJSONObject(j);
				if (z.getString("SizeSpecId").equals(s.getString("SizeSpecId"))) {
					size = z.getString("Name");
				}
			}
			a.items.put(new JSONObject().put("OrderItemId", s.getString("ProductSpecId") + "-" + i).put("Type", 1)
					.put("Price", price.doubleValue()).put("Num", num).put("Title", p.getString("Name"))
					.put("ImageUrl", server.fileUrl(p.getString("AppPhoto"))).put("ProductSpecId", s.getString("ProductSpecId"))
					.put("DesignProgress", item.optInt("DesignProgress")).put("AlbumId", item.optString("AlbumId"))
					.put("Paper", p.getString("Paper")).put("SizeSpec", size + " " + s.getInt("Pages") + "页"));
		}
		String memberId = member.getString("MemberId");
		String couponId = body.optString("MemberCouponId");
		if (couponId.length() > 0) {
			JSONObject c = server.memberCoupons.get(couponId);
			String now = format(new Date());
			if (c == null || !c.getString("MemberId").equals(memberId) || c.getInt("Status") != 1
					|| c.getString("BeginDate").compareTo(now) > 0 || c.getString("ExpireDate").compareTo(now) <= 0
					|| a.total.compareTo(BigDecimal.valueOf(c.getDouble("LowTotalPrice"))) < 0) {
				throw new ApiServer.Fail(1, "该优惠券不可使用");
			}
			a.coupon = c;
			a.discount = a.discount.add(BigDecimal.valueOf(c.getDouble("FaceValue")));
		}
		String sn = body.optString("CouponSn");
		if (sn.length() > 0) {
			JSONObject code = couponCode(server, memberId, sn);
			if (a.total.compareTo(BigDecimal.valueOf(code.getDouble("LowTotalPrice"))) < 0) {
				throw new ApiServer.Fail(1, "未达到优惠码的使用金额");
			}
			a.discount = a.discount.add(BigDecimal.valueOf(code.getDouble("FaceValue")));
		}
		a.discount = a.discount.min(a.total);
		BigDecimal left = a.total.add(a.post).subtract(a.discount);
		a.point = BigDecimal.ZERO;
		if (body.optBoolean("IsPoint")) {
			a.point = BigDecimal.valueOf(member.optInt("Points")).divide(BigDecimal.valueOf(100)).min(left)
					.setScale(2, RoundingMode.DOWN);
			a.points = a.point.multiply(BigDecimal.valueOf(100)).intValue();
		}
		a.payable = left.subtract(a.point).setScale(2, RoundingMode.HALF_UP);
		return a;
	}

	/** A valid coupon code the member has not used in an order yet. */
	static JSONObject couponCode(ApiServer server, String memberId, String sn) throws Exception {
		JSONArray codes = server.catalogue.getJSONArray("couponCodes");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			if (c.getString("CouponSn").equals(sn) && c.getString("BeginDate").compareTo(today) <= 0
					&& c.getString("ExpireDate").compareTo(today) >= 0) {
				synchronized (server.orders) {
					for (JSONObject o : server.orders.values()) {
						if (o.getString("MemberId").equals(memberId) && sn.equals(o.optString("CouponSn"))) {
							throw new ApiServer.Fail(1, "优惠码已使用");
						}
					}
				}
				return c;
			}
		}
		throw new ApiServer.Fail(1, "优惠码无效");
	}

	static void giveNewMemberCoupons(ApiServer server, String memberId, AtomicInteger seq) throws Exception {
		JSONArray given = server.catalogue.getJSONArray("newMemberCoupons");
		JSONArray coupons = server.catalogue.getJSONArray("coupons");
		Date now = new Date();
		for (int i = 0; i < given.length(); i++) {
			for (int j = 0; j < coupons.length(); j++) {
				JSONObject c = coupons.getJSONObject(j);
				if (c.getString("CouponId").equals(given.getString(i))) {
					String id = String.valueOf(seq.incrementAndGet());
					server.memberCoupons.put(id, new JSONObject().put("MemberCouponId", id).put("MemberId", memberId)
							.put("CouponId", c.getString("CouponId")).put("Name", c.getString("Name"))
							.put("Type", c.getInt("Type")).put("FaceValue", c.getDouble("FaceValue"))
							.put("LowTotalPrice", c.getDouble("LowTotalPrice")).put("Comment", c.getString("Comment"))
							.put("Status", 1).put("BeginDate", format(now))
							.put("ExpireDate", format(new Date(now.getTime() + c.getLong("Days") * 86400000L))));
				}
			}
		}
	}

	static void fillAddress(ApiServer server, JSONObject a, JSONObject body, boolean makeDefault) throws Exception {
		String[] keys = { "LinkMan", "Mobile", "Province", "City", "County", "Address" };
		for (String k : keys) {
			if (body.optString(k).trim().length() == 0) {
				throw new ApiServer.Fail(1, "请填写完整的收货地址");
			}
		}
		if (!body.optString("Mobile").matches("1\\d{10}")) {
			throw new ApiServer.Fail(1, "手机号格式不正确");
		}
		for (String k : keys) {
			a.put(k, body.optString(k).trim());
		}
		boolean isDefault = makeDefault || body.optBoolean("IsDefaultAddress");
		if (isDefault) {
			for (JSONObject other : addressesOf(server, a.getString("MemberId"))) {
				other.put("IsDefaultAddress", false);
			}
		}
		a.put("IsDefaultAddress", isDefault);
	}

	static List<JSONObject> addressesOf(ApiServer server, String memberId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (server.addresses) {
			for (JSONObject a : server.addresses.values()) {
				if (a.getString("MemberId").equals(memberId)) {
					list.add(a);
				}
			}
		}
		return list;
	}

	/** The member of a token sent under the lower-case key "token" (address book and coupons). */
	static String memberId(ApiServer server, String token) throws ApiServer.Fail {
		String id = server.tokens.get(token);
		if (id == null || !server.members.containsKey(id)) {
			throw new ApiServer.Fail(1002, "登录已过期，请重新登录");
		}
		return id;
	}

	/** The member's order of the request's SaleOrderId, still waiting for payment and not expired. */
	static JSONObject payableOrder(ApiServer server, ApiServer.Call call) throws Exception {
		String memberId = server.member(call).getString("MemberId");
		JSONObject order = server.orders.get(call.body.optString("SaleOrderId"));
		if (order == null || !order.getString("MemberId").equals(memberId)) {
			throw new ApiServer.Fail(1, "订单不存在");
		}
		if (order.getInt("Status") != 2) {
			throw new ApiServer.Fail(1, "订单不是待支付状态");
		}
		if (order.getString("ExpireTime").compareTo(format(new Date())) <= 0) {
			throw new ApiServer.Fail(1, "订单已过期");
		}
		return order;
	}

	/** The member's order of the request's PayId. */
	static JSONObject paidOrder(ApiServer server, Map<String, String> payments, ApiServer.Call call) throws Exception {
		String memberId = server.member(call).getString("MemberId");
		String orderId = payments.get(call.body.optString("PayId"));
		JSONObject order = orderId == null ? null : server.orders.get(orderId);
		if (order == null || !order.getString("MemberId").equals(memberId)) {
			throw new ApiServer.Fail(1, "支付单不存在");
		}
		return order;
	}

	static JSONObject product(ApiServer server, String id) throws Exception {
		return find(server, "products", "ProductId", id, "商品不存在");
	}

	static JSONObject spec(ApiServer server, String id) throws Exception {
		return find(server, "productSpecs", "ProductSpecId", id, "商品规格不存在");
	}

	/** The catalogue entry of list whose key is id; missing is the failure's message. */
	private static JSONObject find(ApiServer server, String list, String key, String id, String missing) throws Exception {
		JSONArray all = server.catalogue.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(key).equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new ApiServer.Fail(1, missing);
	}

	/**
	 * The template folder as the app downloads it: a zip4j zip with the app's password, every file at its
	 * path below the folder, without its first four bytes (the signature util/CompressUtil.addFileHead puts back).
	 */
	static byte[] templateZip(File folder) throws Exception {
		File tmp = File.createTempFile("template", ".zip");
		tmp.delete();
		ZipFile zip = new ZipFile(tmp, ZIP_PASSWORD.toCharArray());
		List<File> files = new ArrayList<File>();
		listFiles(folder, files);
		for (File f : files) {
			ZipParameters params = new ZipParameters();
			params.setEncryptFiles(true);
			params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			params.setFileNameInZip(folder.toPath().relativize(f.toPath()).toString().replace('\\', '/'));
			zip.addFile(f, params);
		}
		zip.close();
		byte[] bytes = Files.readAllBytes(tmp.toPath());
		tmp.delete();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bytes, 4, bytes.length - 4);
		return out.toByteArray();
	}

	static void listFiles(File dir, List<File> into) {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				listFiles(f, into);
			} else {
				into.add(f);
			}
		}
	}

	/** The font names (spaces removed, as the app sends them) that the templates' config.xml files give. */
	static Set<String> templateFonts(File templates) throws Exception {
		Set<String> fonts = new HashSet<String>();
		Pattern font = Pattern.compile("<font>([^<]*)</font>");
		for (File t : templates.listFiles()) {
			File config = new File(t, "config.xml");
			if (config.isFile()) {
				Matcher m = font.matcher(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					fonts.add(m.group(1).replace(" ", ""));
				}
			}
		}
		return fonts;
	}

	static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	/** A stand-in signature (MD5 hex) of the payment fields; no key is involved. */
	static String sign(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
