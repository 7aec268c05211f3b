// Part of the replacement API server (see ApiServer): the account and settings endpoints: members, log in, SMS codes, passwords, phone binding, third-party sign-in, countries.
// The console is the SMS gateway: each code sent is printed and kept in server.smsCodes under "Mobile/Scene"
// (Scene 1 register, 10 bind a phone, 11 reset the password).
package com.elreno.server;

import java.util.Random;

import org.json.JSONObject;

class AccountApi {

	private static final Random random = new Random();

	static void register(final ApiServer server) {

		server.on("LISTCOUNTRIES", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				return ApiServer.ok().put("Countries", server.catalogue.getJSONArray("countries"));
			}
		});

		// Register (1) answers IsBindMobile=true for a mobile already registered and sends nothing; bind (10)
		// likewise for a mobile some member holds; reset (11) needs a registered mobile.
		server.on("SENDSMSCODE", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String mobile = call.body.optString("Mobile");
				String scene = call.body.optString("Scene");
				if (mobile.isEmpty()) {
					throw new ApiServer.Fail(1101, "请输入手机号码");
				}
				JSONObject holder = byMobile(server, mobile);
				if (holder != null && !scene.equals("11")) {
					return ApiServer.ok().put("IsBindMobile", true);
				}
				if (holder == null && scene.equals("11")) {
					throw new ApiServer.Fail(1102, "该手机号未注册");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				server.smsCodes.put(mobile + "/" + scene, code);
				System.out.println("[sms] " + call.body.optString("Country") + " " + mobile + " scene " + scene + ": 验证码 " + code);
				return ApiServer.ok().put("IsBindMobile", false);
			}
		});

		server.on("REGIST", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String mobile = call.body.optString("Mobile");
				checkCode(server, call, "1");
				if (byMobile(server, mobile) != null) {
					throw new ApiServer.Fail(1104, "该手机号已注册");
				}
				JSONObject member = newMember(server);
				member.put("Mobile", mobile).put("Country", call.body.optString("Country"))
						.put("Password", call.body.optString("Password"))
						.put("ReferralCode", call.body.optString("ReferralCode"));
				server.smsCodes.remove(mobile + "/1");
				return ApiServer.ok().put("Token", server.newToken(member.getString("MemberId")));
			}
		});

		server.on("LOGIN", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = byMobile(server, call.body.optString("Mobile"));
				if (member == null) {
					throw new ApiServer.Fail(1102, "该手机号未注册");
				}
				if (!call.body.optString("Password").equalsIgnoreCase(member.optString("Password", null))) {
					throw new ApiServer.Fail(1105, "密码错误");
				}
				return ApiServer.ok().put("Token", server.newToken(member.getString("MemberId")))
						.put("MemberInfo", memberInfo(member)).put("IsRegistered", member.has("Password"));
			}
		});

		server.on("VERIFYTOKEN", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				server.member(call);
				return ApiServer.ok();
			}
		});

		server.on("UPDATADEVICETOKEN", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				server.member(call).put("DeviceToken", call.body.optString("DeviceToken"));
				return ApiServer.ok();
			}
		});

		server.on("WECHATLOGIN", thirdLogin(server, "WeChatOpenId", "OpenId"));
		server.on("QQLOGIN", thirdLogin(server, "QQOpenId", "OpenId"));
		server.on("WEIBOLOGIN", thirdLogin(server, "WeiboUId", "UId"));

		server.on("BINDMOBILE", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				String mobile = call.body.optString("Mobile");
				checkCode(server, call, "10");
				if (byMobile(server, mobile) != null) {
					throw new ApiServer.Fail(1106, "该手机号已被绑定");
				}
				member.put("Mobile", mobile).put("Country", call.body.optString("Country"));
				server.smsCodes.remove(mobile + "/10");
				return ApiServer.ok();
			}
		});

		// Forgot password: the code proves the mobile; the token it gives is for RESETPASSWORD.
		server.on("VERIFYSMSCODE", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				checkCode(server, call, "11");
				JSONObject member = byMobile(server, call.body.optString("Mobile"));
				return ApiServer.ok().put("Token", server.newToken(member.getString("MemberId")));
			}
		});

		server.on("RESETPASSWORD", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				checkCode(server, call, "11");
				if (!member.optString("Mobile").equals(call.body.optString("Mobile"))) {
					throw new ApiServer.Fail(1103, "验证码错误");
				}
				setPassword(member, call);
				server.smsCodes.remove(member.optString("Mobile") + "/11");
				return ApiServer.ok();
			}
		});

		server.on("MODIFYMEMBERPASSWORD", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				setPassword(server.member(call), call);
				return ApiServer.ok();
			}
		});

		// Profile: NickName always, Gender and Birthday when the member picked them.
		server.on("MODIFYMEMBERINFO", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				JSONObject member = server.member(call);
				member.put("NickName", call.body.optString("NickName"));
				for (String key : new String[] { "Gender", "Birthday" }) {
					if (call.body.has(key)) {
						member.put(key, call.body.getString(key));
					}
				}
				return ApiServer.ok();
			}
		});

		server.on("MODIFYPUSHMESSAGESTATUS", new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				server.member(call).put("PushMessageStatus", call.body.getInt("Status"));
				return ApiServer.ok();
			}
		});
	}

	/** Signs in with a platform's id (kept in the member under key); a new id makes a new member from the profile sent. */
	private static ApiServer.Endpoint thirdLogin(final ApiServer server, final String key, final String idField) {
		return new ApiServer.Endpoint() {
			public JSONObject handle(ApiServer.Call call) throws Exception {
				String id = call.body.optString(idField);
				JSONObject member = null;
				synchronized (server.members) {
					for (JSONObject m : server.members.values()) {
						if (id.equals(m.optString(key, null))) {
							member = m;
						}
					}
				}
				if (member == null) {
					member = newMember(server).put(key, id).put("NickName", call.body.optString("NickName"))
							.put("Gender", call.body.optString("Gender")).put("Avator", call.body.optString("HeadImage"));
				}
				return ApiServer.ok().put("Token", server.newToken(member.getString("MemberId")))
						.put("MemberInfo", memberInfo(member)).put("IsBindMobile", member.has("Mobile"));
			}
		};
	}

	private static JSONObject newMember(ApiServer server) throws Exception {
		synchronized (server.members) {
			int n = server.members.size() + 1;
			while (server.members.containsKey(String.valueOf(n))) {
				n++;
			}
			JSONObject member = new JSONObject().put("MemberId", String.valueOf(n)).put("MemberNo", String.format("%08d", n))
					.put("NickName", "").put("Avator", "").put("Gender", "").put("Birthday", "").put("PushMessageStatus", 1);
			server.members.put(String.valueOf(n), member);
			return member;
		}
	}

	private static JSONObject byMobile(ApiServer server, String mobile) {
		synchronized (server.members) {
			for (JSONObject m : server.members.values()) {
				if (mobile.equals(m.optString("Mobile", null))) {
					return m;
				}
			}
		}
		return null;
	}

	/** The request's Code must be the one last sent to its Mobile for the scene. */
	private static void checkCode(ApiServer server, ApiServer.Call call, String scene) throws ApiServer.Fail {
		String sent = server.smsCodes.get(call.body.optString("Mobile") + "/" + scene);
		if (sent == null || !sent.equals(call.body.optString("Code"))) {
			throw new ApiServer.Fail(1103, "验证码错误");
		}
	}

	private static void setPassword(JSONObject member, ApiServer.Call call) throws Exception {
		String password = call.body.optString("NewPassword");
		if (!password.equals(call.body.optString("ReNewPassword"))) {
			throw new ApiServer.Fail(1107, "两次输入的密码不一致");
		}
		member.put("Password", password);
	}

	/** The member fields the app stores at login. */
	private static JSONObject memberInfo(JSONObject member) throws Exception {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "MemberId", "NickName", "Avator", "Gender", "Birthday", "MemberNo" }) {
			info.put(key, member.optString(key));
		}
		return info;
	}
}
