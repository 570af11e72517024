package bravovik.keystore.DataBase.DataModel.InterFace;

import java.util.List;

/**
 * The card channel service's answer: msg "1" when data holds the channel list.
 */
public class MakeCardSelectBankModel {

    private String msg;
    private List<MakeCardSelectBankListModel> data;

    public String getMsg() {
        return msg;
    }

    public List<MakeCardSelectBankListModel> getData() {
        return data;
    }
}
