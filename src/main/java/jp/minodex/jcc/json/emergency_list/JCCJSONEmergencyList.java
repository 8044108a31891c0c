/*
 * Holds the emergency notices parsed from the JSON answer.
 */
package jp.minodex.jcc.json.emergency_list;

import java.util.List;

import jp.minodex.jcc.json.emergency_list.component.JCCJSONEmergencyListComponentEmergency;

public class JCCJSONEmergencyList {
    public List<JCCJSONEmergencyListComponentEmergency> jcdata_emergency;
}
