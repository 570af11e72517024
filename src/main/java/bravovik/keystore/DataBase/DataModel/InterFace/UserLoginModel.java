package bravovik.keystore.DataBase.DataModel.InterFace;

/**
 * The logged-in user. The login that fills it is not part of this app.
 */
public class UserLoginModel {

    private static final UserLoginModel instance = new UserLoginModel();

    private String id;
    private int oBrandId;

    public static UserLoginModel getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getoBrandId() {
        return oBrandId;
    }

    public void setoBrandId(int oBrandId) {
        this.oBrandId = oBrandId;
    }
}
