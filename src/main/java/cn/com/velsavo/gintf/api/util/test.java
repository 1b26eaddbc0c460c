/*
 * Declares a main method with an empty body that does nothing when run.
 */
package cn.com.velsavo.gintf.api.util;

import java.io.IOException;
import java.sql.SQLException;

public class test {
	public static void main(String[] args) throws SQLException, IOException{
	}

}
