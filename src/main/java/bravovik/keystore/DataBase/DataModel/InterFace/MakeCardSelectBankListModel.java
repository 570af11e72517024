/*
 * Holds one card channel of the service's answer: an icon URL, a name, a description and three
 * ids, each read through its own getter. The class declares no setters or constructor, so nothing
 * in it writes the fields.
 */
package bravovik.keystore.DataBase.DataModel.InterFace;

/**
 * One card channel of the service's answer.
 */
public class MakeCardSelectBankListModel {

    private String imgUrlPath;
    private String name;
    private String description;
    private String stationBankCardChannelId;
    private String stationChannelId;
    private String bankId;

    public String getImgUrlPath() {
        return imgUrlPath;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStationBankCardChannelId() {
        return stationBankCardChannelId;
    }

    public String getStationChannelId() {
        return stationChannelId;
    }

    public String getBankId() {
        return bankId;
    }
}
