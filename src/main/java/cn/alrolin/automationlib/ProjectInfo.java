/*
 * Holds the settings of one project, parsed from a JSON object. fromJson copies each known key
 * with optString or optInt, so a missing key becomes "" or 0. Malformed JSON returns null instead
 * of throwing.
 */
package cn.alrolin.automationlib;

import org.json.JSONException;
import org.json.JSONObject;

/**项目信息*/
public final class ProjectInfo {
	public String uid;
	public String projectName;
	public int packId;
	public int type;
	public String clientVersion;
	public String brief;
	public int trialTime;
	public int inputType;
	/**
	 * Defaults to 0, and fromJson also gives 0 when net_check is absent.
	 */
	public int netCheck = 0;
	
	/**从JSON字符串解析成ProjectInfo对象*/
	public static ProjectInfo fromJson(final String json) {
		try {
			final JSONObject root = new JSONObject(json);
			final ProjectInfo project = new ProjectInfo();
			project.uid = root.optString("uid");
			project.packId = root.optInt("pack_id");
			project.projectName = root.optString("project_name");
			project.type = root.optInt("type");
			project.clientVersion = root.optString("client_version");
			root.optString("timestamp");
			project.brief = root.optString("brief");
			project.trialTime = root.optInt("trial_time");
			project.inputType = root.optInt("input_type");
			project.netCheck = root.optInt("net_check");
			return project;
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
