package app.fileupload;

import app.docimage.ImageUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.ImageIcon;

/**
 * Holds Oracle thin-driver connection settings and the open connection. connect() returns an empty
 * string on success, otherwise the error text.
 */
public final class DbConnection {

    private static String userHome = System.getProperty("user.home");
    private static String epmDir = userHome + "/.EPM";

    /**
     * All settings start as "", so callers can test them with isEmpty() before the setters run.
     * tag is the path of the document file that is read from or written to the BLOB;
     * sequenceId is the last sequence value taken and imageExtension the extension of the
     * document held in tag.
     */
    public String host = "", port = "", instance = "", blobTable = "", blobColumn = "", blobPk = "", tag = "";
    public String username = "", password = "", imageExtension = "";
    public int sequenceId;
    public Connection connection = null;
    private String errorMessage;
    private String indent = "     ";

    ///////////////
    // Constructor
    ///////////////

    public DbConnection() {
        new ImageIcon(getClass().getResource("/icons/errorStatus.gif"));
    }

    ///////////////////////////////////////////
    // Set JDBC Database Connection Params
    ///////////////////////////////////////////

    public final void setConnectionParams(String host, String port, String instance, String username, String password) {

        // The password is left out of the log line.
        ImageUtils.log("\nEIS_Set_JDBC_Conn(), D/B Host: " + host + ", Port: " + port + ", Instance: " + instance + ", Username: " + username);
        this.host = host;
        this.port = port;
        this.instance = instance;
        this.username = username;
        this.password = password;
    }

    //////////////////////////////////
    // Set Database BLOB Location Info
    //////////////////////////////////

    public final void setBlobLocation(String blobTable, String blobColumn, String blobPk) {
        ImageUtils.log("EIS_Set_BLOB_Table_Column(), BLOB Table: " + blobTable + ", BLOB Column: " + blobColumn + ", BLOB PK: " + blobPk);
        this.blobTable = blobTable;
        this.blobColumn = blobColumn;
        this.blobPk = blobPk;
    }

    //////////////////////
    // Connect to Database
    //////////////////////

    public final String connect() {

        try {
            // Cleared on every call so an error from an earlier attempt is not returned again.
            errorMessage = "";

            // Host "dbhost", port "1521", instance "ORCL" give jdbc:oracle:thin:@dbhost:1521:ORCL.
            String jdbcUrl = "jdbc:oracle:thin:@" + host + ":" + port + ":" + instance;

            // Register Oracle Driver with DriverManager
            Class.forName("oracle.jdbc.driver.OracleDriver");
            System.out.println(indent + "Oracle JDBC Driver Registered!");

            try {
                connection = DriverManager.getConnection(jdbcUrl, username, password);
            } catch (SQLException e) {
                // Any SQLException returns this fixed text; the driver's own message is dropped.
                errorMessage = "Connection Failed! Database Instance may be down or check Database Connection values passed in.";
                return errorMessage;
            }

            if (connection != null) {
                System.out.println(indent + "JDBC Connection established, take control of your database now!");
            } else {
                errorMessage = "Failed to make JDBC Connection!";
                System.out.println(indent + errorMessage);
            }

        } catch (Exception e) {
            // Also catches a missing driver class from Class.forName.
            errorMessage = e.toString();
        }
        return errorMessage;
    }
}
