package com.sellalia.login;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the risk assessment: number, order, type (0 single, 1 multiple choice), title,
 * its choices and the answer picked (single) or the indexes picked (multiple).
 */
public class RiskCheckData {
    public int questNo;
    public int orderNum;
    public int questType;
    public String title;
    public String answer;
    public List<Integer> chooses = new ArrayList<>();
    public List<String> chooseItem = new ArrayList<>();

    /**
     * The question with this number, or null.
     */
    public static RiskCheckData getDataFromQuestNo(int questNo, List<RiskCheckData> list) {
        if (list == null) {
            return null;
        }
        for (RiskCheckData data : list) {
            if (data != null && data.questNo == questNo) {
                return data;
            }
        }
        return null;
    }
}
