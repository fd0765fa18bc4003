/*
 * Converts between Hibernate dialect labels and dialect class names for a Hibernate version, finds
 * a dialect label from a JDBC driver class, picks the Spring LocalSessionFactoryBean class for a
 * project, and checks a configuration file's root element. Only the version "2.1" selects the
 * Hibernate 2 package and factory class; any other version string, null included, is treated as
 * Hibernate 3. The two tables are joined by label: resolveDialect returns a DIALECTS label, which
 * getHibernateDialectClassName then turns into a class name.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Hibernate knowledge used by the Spring wizards: dialects per Hibernate
 * version, the dialect for a JDBC driver, the Spring SessionFactory classes.
 */
public class HibernateUtils {

    /**
     * Exact match only: "2.0" or "2.1.8" count as Hibernate 3.
     */
    public static final String HIBERNATE2_VERSION = "2.1";

    /**
     * Each prefix is joined to a DIALECTS simple name. For example, "MySQL" with version "2.1"
     * becomes net.sf.hibernate.dialect.MySQLDialect, and with "3.0" becomes
     * org.hibernate.dialect.MySQLDialect.
     */
    private static final String H2_DIALECT_PACKAGE = "net.sf.hibernate.dialect.";
    private static final String H3_DIALECT_PACKAGE = "org.hibernate.dialect.";

    private static final String H2_SESSION_FACTORY = "org.springframework.orm.hibernate.LocalSessionFactoryBean";
    private static final String H3_SESSION_FACTORY = "org.springframework.orm.hibernate3.LocalSessionFactoryBean";

    /** label, dialect class (without package), "3" if Hibernate 3 only */
    private static final String[][] DIALECTS = {
        {"DB2", "DB2Dialect", ""},
        {"DB2 AS/400", "DB2400Dialect", ""},
        {"DB2 OS390", "DB2390Dialect", "3"},
        {"Derby", "DerbyDialect", "3"},
        {"Firebird", "FirebirdDialect", ""},
        {"FrontBase", "FrontbaseDialect", "3"},
        {"HSQL", "HSQLDialect", ""},
        {"Informix", "InformixDialect", ""},
        {"Ingres", "IngresDialect", ""},
        {"Interbase", "InterbaseDialect", ""},
        {"Mckoi SQL", "MckoiDialect", ""},
        {"Microsoft SQL Server", "SQLServerDialect", ""},
        {"MySQL", "MySQLDialect", ""},
        {"MySQL with InnoDB", "MySQLInnoDBDialect", "3"},
        {"MySQL with MyISAM", "MySQLMyISAMDialect", "3"},
        {"Oracle", "OracleDialect", ""},
        {"Oracle 9i/10g", "Oracle9Dialect", ""},
        {"Pointbase", "PointbaseDialect", ""},
        {"PostgreSQL", "PostgreSQLDialect", ""},
        {"Progress", "ProgressDialect", ""},
        {"SAP DB", "SAPDBDialect", ""},
        {"Sybase", "SybaseDialect", ""},
        {"Sybase Anywhere", "SybaseAnywhereDialect", ""},
    };

    /** JDBC driver class, dialect label */
    private static final String[][] DRIVER_DIALECTS = {
        {"com.ibm.db2.jcc.DB2Driver", "DB2"},
        {"COM.ibm.db2.jdbc.app.DB2Driver", "DB2"},
        {"COM.ibm.db2.jdbc.net.DB2Driver", "DB2"},
        {"com.ibm.as400.access.AS400JDBCDriver", "DB2 AS/400"},
        {"org.apache.derby.jdbc.EmbeddedDriver", "Derby"},
        {"org.apache.derby.jdbc.ClientDriver", "Derby"},
        {"org.firebirdsql.jdbc.FBDriver", "Firebird"},
        {"com.frontbase.jdbc.FBJDriver", "FrontBase"},
        {"org.hsqldb.jdbcDriver", "HSQL"},
        {"org.hsqldb.jdbc.JDBCDriver", "HSQL"},
        {"com.informix.jdbc.IfxDriver", "Informix"},
        {"ca.edbc.jdbc.EdbcDriver", "Ingres"},
        {"com.ingres.jdbc.IngresDriver", "Ingres"},
        {"interbase.interclient.Driver", "Interbase"},
        {"com.mckoi.JDBCDriver", "Mckoi SQL"},
        {"com.microsoft.jdbc.sqlserver.SQLServerDriver", "Microsoft SQL Server"},
        {"com.microsoft.sqlserver.jdbc.SQLServerDriver", "Microsoft SQL Server"},
        {"net.sourceforge.jtds.jdbc.Driver", "Microsoft SQL Server"},
        {"com.mysql.jdbc.Driver", "MySQL"},
        {"org.gjt.mm.mysql.Driver", "MySQL"},
        {"oracle.jdbc.driver.OracleDriver", "Oracle"},
        {"oracle.jdbc.OracleDriver", "Oracle"},
        {"com.pointbase.jdbc.jdbcUniversalDriver", "Pointbase"},
        {"org.postgresql.Driver", "PostgreSQL"},
        {"com.sap.dbtech.jdbc.DriverSapDB", "SAP DB"},
        {"com.sybase.jdbc2.jdbc.SybDriver", "Sybase"},
        {"com.sybase.jdbc3.jdbc.SybDriver", "Sybase"},
    };

    /**
     * Calling equals on the constant makes a null version return false, which means Hibernate 3.
     */
    private static boolean isHibernate2(String version) {
        return HIBERNATE2_VERSION.equals(version);
    }

    /**
     * Matches either the Hibernate 2 or the Hibernate 3 factory class, by exact name.
     */
    public static boolean isLocalSessionFactoryBean(String className) {
        return H2_SESSION_FACTORY.equals(className) || H3_SESSION_FACTORY.equals(className);
    }

    public static String getLocalSessionFactoryClassName(HibernateProject project) {
        // A null project gets the Hibernate 3 factory.
        return project != null && isHibernate2(project.getVersion()) ? H2_SESSION_FACTORY : H3_SESSION_FACTORY;
    }

    /**
     * Labels of the dialects of the project's Hibernate version (Hibernate 3
     * for projects without Hibernate capabilities).
     */
    public static String[] getHibernateDialects(IProject project) {
        // Null when the project lacks the Hibernate nature or is not accessible; such a project
        // gets the full Hibernate 3 list.
        HibernateProject hProject = HibernateCore.getHibernateProject(project);
        boolean h2 = hProject != null && isHibernate2(hProject.getVersion());
        List labels = new ArrayList();
        for (int i = 0; i < DIALECTS.length; i++) {
            // Hibernate 2 skips rows flagged "3": 5 of the 23 rows, leaving 18. Hibernate 3 takes
            // all 23. Table order is kept.
            if (!h2 || DIALECTS[i][2].length() == 0) {
                labels.add(DIALECTS[i][0]);
            }
        }
        return (String[]) labels.toArray(new String[labels.size()]);
    }

    /**
     * The label of a dialect class; a class this list does not know is its
     * own label.
     */
    public static String getHibernateDialectLabel(String className, String version) {
        // The class must carry the package of the given version. For example,
        // org.hibernate.dialect.MySQLDialect with version "2.1" matches no row and is returned
        // unchanged.
        String prefix = isHibernate2(version) ? H2_DIALECT_PACKAGE : H3_DIALECT_PACKAGE;
        for (int i = 0; i < DIALECTS.length; i++) {
            if ((prefix + DIALECTS[i][1]).equals(className)) {
                return DIALECTS[i][0];
            }
        }
        return className;
    }

    /**
     * The dialect class of a label for the Hibernate version; anything that is
     * not a known label is taken as a class name.
     */
    public static String getHibernateDialectClassName(String label, String version) {
        String prefix = isHibernate2(version) ? H2_DIALECT_PACKAGE : H3_DIALECT_PACKAGE;
        for (int i = 0; i < DIALECTS.length; i++) {
            // Exact, case-sensitive match. The third column is not consulted here, so any label
            // resolves under either prefix.
            if (DIALECTS[i][0].equals(label)) {
                return prefix + DIALECTS[i][1];
            }
        }
        // An unknown label is returned as is, so a full class name entered by the user passes
        // through; a null label returns null.
        return label;
    }

    /**
     * The dialect label for a JDBC driver class, or "" if unknown.
     */
    public static String resolveDialect(String driverClass) {
        for (int i = 0; i < DRIVER_DIALECTS.length; i++) {
            // Exact match; several drivers map to one label. A null driver class matches nothing
            // and yields "".
            if (DRIVER_DIALECTS[i][0].equals(driverClass)) {
                return DRIVER_DIALECTS[i][1];
            }
        }
        return "";
    }

    /**
     * Checks that the file is a Hibernate configuration file
     * (&lt;hibernate-configuration&gt; root). Unless silent, tells the user
     * what is wrong.
     */
    public static boolean validateConfigFile(Shell shell, IFile file, boolean silent) {
        String problem = null;
        try {
            InputStream in = file.getContents(true);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Without namespace awareness, getNodeName returns the tag as written, including
                // any prefix.
                factory.setNamespaceAware(false);
                factory.setValidating(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // the DTD is not needed to read the root, and is never fetched
                builder.setEntityResolver(new EntityResolver() {
                    // Every external entity, the DOCTYPE's DTD included, resolves to empty input,
                    // so parsing needs no network or file access.
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                Document document = builder.parse(in);
                // Only the root element's name is checked, not the file's content.
                String root = document.getDocumentElement().getNodeName();
                if (!"hibernate-configuration".equals(root)) {
                    problem = file.getName() + " is not a Hibernate configuration file: its root element is <" + root
                            + ">, not <hibernate-configuration>.";
                }
            } finally {
                // The stream is closed even when parsing fails; a failure while closing is caught
                // below as well.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing or out-of-sync file or malformed XML, becomes the
            // problem text with the exception's message.
            problem = file.getName() + " could not be read as a Hibernate configuration file:\n" + e.getMessage();
        }
        // When silent, nothing is shown, but the result is the same.
        if (problem != null && !silent) {
            MessageDialog.openError(shell, "Hibernate Configuration File", problem);
        }
        return problem == null;
    }

    private HibernateUtils() {
    }
}
