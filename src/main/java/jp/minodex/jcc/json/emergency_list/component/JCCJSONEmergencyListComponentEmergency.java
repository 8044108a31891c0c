/*
 * One emergency notice: its id and its top text.
 */
package jp.minodex.jcc.json.emergency_list.component;

public class JCCJSONEmergencyListComponentEmergency {
    public int emergency_id;
    public String top_info_text;
}
