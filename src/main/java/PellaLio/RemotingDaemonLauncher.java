package PellaLio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Command line interface to the RemotingDaemon.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RemotingDaemonLauncher {
    /**
     * Short name for the connection option.
     */
    public static String connectionShortKey = "c";

    /**
     * Full name for the connection option.
     */
    public static String connectionLongKey = "connection";

    /**
     * Short name for the database option.
     */
    public static String databaseShortKey = "d";

    /**
     * Full name for the database option.
     */
    public static String databaseLongKey = "database";
    /**
     * Short name for the config file option.
     */
    public static String configShortKey = "f";

    /**
     * Name for the config file option.
     */
    public static String configFileLongKey = "config-file";
    /**
     * Short name for the log file option.
     */
    public static String logfileShortKey = "g";

    /**
     * Full name for the log file option.
     */
    public static String logfileLongKey = "logfile";

    /**
     * Full name for the log format option.
     */
    public static String logformatLongKey = "logformat";

    /**
     * Short name for the log format option.
     */
    public static String logformatShortKey = "F";

    /**
     * Full name for the log rotation scheme option.
     */
    public static String logrotationLongKey = "logrotationscheme";
    /**
     * Short name for the help option.
     */
    public static String helpShortKey = "h";
    /**
     * Full name for the help option.
     */
    public static String helpLongKey = "help";
    /**
     * Short name for the license option.
     */
    public static String licenseShortKey = "l";

    public static String licenseLongKey = "license";
    /**
     * Short name for the max connections option.
     */
    public static String maxConnectionsShortKey = "m";

    /**
     * Full name for the max connections option.
     */
    public static String maxConnectionsLongKey = "max-connections";
    /**
     * Short name for the nodeid option.
     */
    public static String nodeIdShortKey = "n";
    /**
     * Full name for the nodeid option.
     */
    public static String nodeIdLongKey = "nodeid";
    /**
     * Short name for the build option.
     */
    public static String buildShortKey = "b";
    /**
     * Full name for the build option.
     */
    public static String buildLongKey = "build";
    /**
     * Short name for the port option.
     */
    public static String portShortKey = "P";
    /**
     * Full name for the port option.
     */
    public static String portLongKey = "port";
    /**
     * Short name for the password option.
     */
    public static String passwordShortKey = "p";

    public static String passwordLongKey = "password";
    public static String sessionTimeoutKey = "session-timeout";
    public static String clientTimeoutKey = "client-timeout";

    /**
     * Short name for the protocol option.
     */
    public static String protocolShortKey = "t";
    /**
     * Full name for the protocol option.
     */
    public static String protocolLongKey = "protocol";

    /**
     * Full name for the test database option.
     */
    public static String testDatabaseKey = "test";

    /**
     * Short name for the user option.
     */
    public static String userShortKey = "u";
    /**
     * Full name for the user option.
     */
    public static String userLongKey = "user";
    /**
     * Short name for the verbosity option.
     */
    public static String verbosityShortKey = "v";
    /**
     * Full name for the verbosity option.
     */
    public static String verbosityLongKey = "verbosity";
    /**
     * Full name for the version option.
     */
    public static String versionKey = "version";

    public static String tdsProtocolValue = "TDS";
    public static String mysqlProtocolValue = "MYSQL";

    public static String sslCertKey = "ssl-cert";
    public static String sslSubjectKey = "ssl-subject";
    public static String sslPasswordKey = "ssl-password";

    public static String installServiceKey = "install-service";
    public static String uninstallServiceKey = "uninstall-service";
    public static String runAsServiceKey = "runAsAService";

    public static String mysqldSectionName = "mysqld";
    public static String tdsdSectionName = "tdsd";
    public static String usersSectionName = "users";
    public static String commonSectionName = "common";
    public static String databasesSectionName = "databases";
    public static String aclSectionName = "acl";
    public static String mysqlVarsSectionName = "mysql_vars";
    public static String configSectionName = "config";
    public static String defaultConfigFileName =
            ("CData.JDBC.GoogleSpanner.Remoting.ini");

    /**
     * Adds the specified option to the option set
     */
    static void addOption(OptionSet options, String longKey, String shortKey, String description)
            throws OptionException {
        // A flag without an argument. The short name is kept.
        addOptionFull(options, longKey, shortKey, description, false, false, null);
    }

    static void addArgumentOption(OptionSet options, String longKey, String shortKey, String description, boolean hasArgument)
            throws OptionException {
        addOptionFull(options, longKey, shortKey, description, hasArgument, false, null);
    }

    static void addOptionWithDefault(OptionSet options, String longKey, String shortKey, String description,
                                     String argName) throws OptionException {
        // The test option. The argument is optional and named after argName, and no short name
        // is registered.
        addOptionFull(options, longKey, shortKey, description, true, true, argName);
    }

    static void addOptionFull(OptionSet options, String longKey, String shortKey, String description, boolean hasArgument,
                              boolean optionalArgument, String argName) throws OptionException {
        if (hasArgument) {
            // hasArgument controls whether the option takes a value. Only the optional-argument
            // form omits the short name.
            if (optionalArgument) {
                // optional argument named after argName, no short name
                options.add(new OptionBuilder().longName(longKey)
                        .hasArgument()
                        .argName(argName)
                        .optional()
                        .description(description)
                        .build());
            } else {
                // argument named after the long name
                options.add(new OptionBuilder().longName(longKey)
                        .hasArgument()
                        .argName(longKey)
                        .description(description)
                        .shortName(shortKey));
            }
        } else {
            // Options without an argument register the builder without calling build(), unlike the
            // default-argument form.
            options.add(new OptionBuilder().longName(longKey)
                    .description(description)
                    .shortName(shortKey));
        }
    }

    /**
     * Configures and starts the remoting server from the command line and the config file.
     *
     * @param daemon      the daemon to configure and start.
     * @param cl          the parsed command line.
     * @param serviceName name of the service. used for output purposes.
     * @throws Exception throws exceptions.
     */
    public static void startRemotingServer(DaemonContext daemon, CommandLine cl, String serviceName) throws Exception {
        // The daemon is begun before the options are built, so the catch block can still close it
        // if building fails.
        daemon.setServiceName(serviceName);
        OptionSet options = buildOptions();

        ServerRegistry reg = new ServerRegistry();
        try {
            // show the help if the help option is set.
            if (cl.hasOption(helpShortKey)) {
                reg.show(serviceName, options);
            } else {
                String database = ("");
                String user = ("");
                String connection = null;
                String password = ("");

                // default value for port: 3306 (mysql port)
                int port = 3306;

                // default value for max connections: 25 connections
                int maxConnections = 25;
                // timeouts
                int sessionTimeout = 20;
                // 7200 seconds. A value of zero or less from the config or command line leaves the
                // daemon's own client timeout unchanged.
                int clientTimeout = 2 * 3600;

                String protocol = mysqlProtocolValue;

                // The test database to test with.
                String testDatabase = connection;

                // cache the verbosity
                // default value for verbosity: 1
                int verbosity = 1;

                // Default log format
                int logFormat = 2;

                // default log file: none
                String logFile = null;

                // config file name
                String configFileName = defaultConfigFileName;
                ConfigFile configFile = null;

                // store connections and databases
                Hashtable<String, String> connections = new Hashtable<String, String>();
                Vector<String> databaseNames = null;
                Vector<String> userNames = null;

                // acls
                Vector<String> acls = null;
                Hashtable<String, String[]> allowFrom = new Hashtable<String, String[]>();

                // ssl cert file name
                String ssl_cert = ("");
                String ssl_subject = ("");
                String ssl_password = ("");

                //get server to use
                if (cl.hasOption(protocolShortKey))
                    protocol = cl.getOption(protocolShortKey);
                // The command-line protocol is applied first so the config file can be located and
                // checked. A protocol value in the config file's common section then replaces it.
                daemon.setProtocol(protocol);

                // get configuration
                if (cl.hasOption(configShortKey))
                    configFileName = cl.getOption(configShortKey);
                //make sure the protocol is valid
                daemon.checkProtocol();
                // load config data
                if (!StringUtils.isEmpty(configFileName) && StringUtils.isFile(configFileName)) {
                    configFile = ConfigFile.load(configFileName);
                    if (configFile != null) {
                        if (configFile.hasSection(commonSectionName) &&
                                !StringUtils.isEmpty(configFile.getValue(commonSectionName, protocolLongKey))) {
                            protocol = configFile.getValue(commonSectionName, protocolLongKey);
                            daemon.setProtocol(protocol);
                            //make sure the protocol is valid
                            daemon.checkProtocol();
                        }

                        String section = mysqldSectionName;
                        // The TDS protocol reads its settings from the tdsd section, and any other
                        // protocol reads from mysqld.
                        if (protocol != null && protocol.equalsIgnoreCase(tdsProtocolValue)) {
                            section = tdsdSectionName;
                        }

                        //
                        // look for the config entry
                        //
                        if (configFile.hasSection(section)) {
                            if (!StringUtils.isEmpty(configFile.getValue(section, portLongKey))) {
                                // A non-numeric value throws NumberFormatException, which the
                                // outer catch reports as a start failure.
                                port = Integer.parseInt(configFile.getValue(section, portLongKey));
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, maxConnectionsLongKey))) {
                                maxConnections = Integer.parseInt(configFile.getValue(section, maxConnectionsLongKey));
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, sessionTimeoutKey))) {
                                sessionTimeout = Integer.parseInt(configFile.getValue(section, sessionTimeoutKey));
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, clientTimeoutKey))) {
                                clientTimeout = Integer.parseInt(configFile.getValue(section, clientTimeoutKey));
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, verbosityLongKey))) {
                                verbosity = Integer.parseInt(configFile.getValue(section, verbosityLongKey));
                            }
                            // Read without an empty check, so a missing key can override an
                            // earlier log file value with whatever the config returns.
                            logFile = configFile.getValue(section, logfileLongKey);
                            if (!StringUtils.isEmpty(configFile.getValue(section, sslCertKey))) {
                                ssl_cert = configFile.getValue(section, sslCertKey);
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, sslSubjectKey))) {
                                ssl_subject = configFile.getValue(section, sslSubjectKey);
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, sslPasswordKey))) {
                                ssl_password = configFile.getValue(section, sslPasswordKey);
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, logformatLongKey))) {
                                logFormat = normalizeLogFormat(Integer.parseInt(
                                        configFile.getValue(section, logformatLongKey)));
                            }
                            if (!StringUtils.isEmpty(configFile.getValue(section, logrotationLongKey))) {
                                // The rotation scheme value is written into logFormat, so when
                                // both keys are present it wins over the log format key.
                                logFormat = normalizeLogFormat(Integer.parseInt(
                                        configFile.getValue(section, logrotationLongKey)));
                            }
                        }

                        //
                        // users
                        //
                        if (configFile.hasSection(usersSectionName))
                            userNames = configFile.getKeys(usersSectionName);

                        //
                        // databases
                        //
                        if (configFile.hasSection(databasesSectionName))
                            databaseNames = configFile.getKeys(databasesSectionName);

                        //acl
                        if (configFile.hasSection(aclSectionName)) {
                            acls = configFile.getKeys(aclSectionName);
                            for (String s : acls) {
                                // split hosts
                                allowFrom.put(s, StringUtils.split(configFile.getValue(aclSectionName, s), ","));
                            }
                        }

                        // put all other variables in section
                        if (configFile.hasSection(mysqlVarsSectionName)) {
                            Vector<String> keys = configFile.getKeys(mysqlVarsSectionName);
                            if (keys != null) {
                                // Set input values
                                for (String key : keys) {
                                    String value = configFile.getValue(mysqlVarsSectionName, key);
                                    // Keys and values are trimmed. A key whose value comes back
                                    // null would throw here.
                                    daemon.set(key.trim(), value.trim());
                                }
                            }
                        }

                        // put all other props to the daemon
                        if (protocol.equalsIgnoreCase(tdsProtocolValue) && configFile.hasSection(configSectionName)) {
                            Vector<String> keys = configFile.getKeys(configSectionName);
                            if (keys != null) {
                                // Set input values
                                for (String key : keys) {
                                    String value = configFile.getValue(configSectionName, key);
                                    daemon.set(key.trim(), value.trim());
                                }
                            }
                        }
                    }
                }

                // get connection
                if (cl.hasOption(connectionShortKey))
                    connection = cl.getOption(connectionShortKey);

                // get database name
                if (cl.hasOption(databaseShortKey))
                    database = cl.getOption(databaseShortKey);

                // get user name
                if (cl.hasOption(userShortKey))
                    user = cl.getOption(userShortKey);

                // get password
                if (cl.hasOption(passwordShortKey))
                    password = cl.getOption(passwordShortKey);

                // get port number
                if (cl.hasOption(portShortKey))
                    port = Integer.parseInt(cl.getOption(portShortKey));

                // get maximum number of connections
                if (cl.hasOption(maxConnectionsShortKey))
                    maxConnections = Integer.parseInt(cl.getOption(maxConnectionsShortKey));

                // get session timeout
                if (cl.hasOption(sessionTimeoutKey))
                    sessionTimeout = Integer.parseInt(cl.getOption(sessionTimeoutKey));

                // get client timeout
                if (cl.hasOption(clientTimeoutKey))
                    clientTimeout = Integer.parseInt(cl.getOption(clientTimeoutKey));

                // get log verbosity
                if (cl.hasOption(verbosityShortKey))
                    verbosity = Integer.parseInt(cl.getOption(verbosityShortKey));

                // get log file
                if (cl.hasOption(logfileShortKey))
                    logFile = cl.getOption(logfileShortKey);

                // get log format
                if (cl.hasOption(logformatShortKey))
                    logFormat = normalizeLogFormat(Integer.parseInt(cl.getOption(logformatShortKey)));

                // set logging props
                daemon.set(DaemonContext.verbosityKey, (verbosity));
                // Logging settings are pushed before applyDefaults, so the defaults do not replace
                // them.
                daemon.set(DaemonContext.logFileKey, logFile);
                daemon.set(DaemonContext.logFormatKey, (logFormat));

                // apply props defaults
                daemon.applyDefaults();

                // certificate
                if (!StringUtils.isEmpty(ssl_cert) && StringUtils.isFile(ssl_cert)) {
                    // Certificate format 6 by default, and 2 for a .pfx file, as passed to
                    // setCertificate.
                    int format = 6;
                    // check extension
                    if (StringUtils.equalsIgnoreCase(".pfx", StringUtils.fileExtension(ssl_cert))) {
                        format = 2;
                    }

                    // set certificate
                    daemon.setCertificate(format, ssl_cert, ssl_password, ssl_subject);
                }

                // register the users
                if (StringUtils.isEmpty(user)) {
                    // add the user list from config file
                    if (configFile != null && userNames != null) {
                        for (String s : userNames) {
                            daemon.addUser(s.trim(), configFile.getValue(usersSectionName, s));
                            daemon.addDatabase(s.trim());
                        }
                    }
                } else if (!StringUtils.isEmpty(password)) {
                    daemon.addUser(user.trim(), password);
                    daemon.addDatabase(user.trim());
                } else {
                    // add the user/password from config only that match the given name
                    if (configFile != null && userNames != null) {
                        for (String s : userNames) {
                            // user name is not case sensitive
                            if (StringUtils.equalsIgnoreCase(s.trim(), user.trim())) {
                                daemon.addUser(s.trim(), configFile.getValue(usersSectionName, s));
                                daemon.addDatabase(s.trim());
                            }
                        }
                    }
                }

                // register the databases
                if (StringUtils.isEmpty(database)) {
                    // put ALL table connections
                    if (configFile != null && databaseNames != null) {
                        // use one db connection
                        boolean useConnection = !StringUtils.isEmpty(connection);
                        for (String s : databaseNames) {
                            String link = useConnection ? connection :
                                    configFile.getValue(databasesSectionName, s);
                            String enc = CredentialEncoder.encode(link);
                            daemon.addConnection(s.trim(), enc.trim());
                            // track for other connections
                            connections.put(s.trim().toUpperCase(), enc.trim());
                        }

                        // get the top connection as default
                        if (useConnection == false && databaseNames != null && databaseNames.size() > 0) {
                            // get the first connnection from table map
                            connection = connections.get(databaseNames.get(0).trim().toUpperCase());
                        }
                    }
                } else {
                    // use connection from command line first
                    if (!StringUtils.isEmpty(connection)) {
                        // encode connection
                        connection = CredentialEncoder.encode(connection);

                        // add connection
                        daemon.addConnection(database.trim(), connection.trim());
                    } else {
                        // add connection from config file
                        if (configFile != null && databaseNames != null) {
                            for (String s : databaseNames) {
                                // only the matching database's connection is kept
                                if (!StringUtils.equalsIgnoreCase(s.trim(), database.trim()))
                                    continue;
                                connection = configFile.getValue(databasesSectionName, s);

                                // encode connection
                                connection = CredentialEncoder.encode(connection);

                                // add connection
                                daemon.addConnection(s.trim(), connection.trim());
                            }
                        }
                    }
                    // track for other connections; without one the empty check below reports it
                    if (!StringUtils.isEmpty(connection))
                        connections.put(database.trim().toUpperCase(), connection.trim());
                }

                // set the connection string property from the first connection that has one
                if (connections.size() > 0) {
                    // Hashtable value order is unspecified, so which connection string is chosen
                    // when several exist is not fixed.
                    for (String conn : connections.values()) {
                        // get the table connection
                        Hashtable p = StringCodec.parseHashtable(conn);
                        // get connection string
                        String cs = findValueIgnoreCase(p, DaemonContext.connectionStringKey);
                        if (cs != null) {
                            // set the connection string
                            daemon.set(DaemonContext.connectionStringKey, cs);

                            break;
                        }
                    }
                }

                // set acls
                if (null != acls) {
                    for (String dbacl : acls) {
                        String[] aclSet = allowFrom.get(dbacl);
                        if (aclSet != null) {
                            for (String allowedUser : aclSet) {
                                daemon.addAcl(dbacl.trim(), allowedUser.trim());
                            }
                        }
                    }
                } else {
                    // Without an acl section, every database is opened to every configured user.
                    // Otherwise the single database is opened to the single user.
                    if (databaseNames != null && userNames != null) {
                        // give access to all databases coming from all users
                        if (databaseNames != null && userNames != null) {
                            for (String databaseName : databaseNames) {
                                for (String userName : userNames) {
                                    daemon.addAcl(databaseName.trim(), userName.trim());
                                }
                            }
                        }
                    } else // give access only to this table coming from specific connection
                    {
                        daemon.addAcl(database.trim(), user.trim());
                    }
                }

                try {
                    // write the start message to the log file
                    StringUtils.writeLog(
                            Messages.format("{0} remoting server is starting.", new Object[]{serviceName}),
                            LogFileLocator.resolve(logFile, logFormat));
                } catch (OptionException ex) {
                    daemon.logError(Messages.format(
                            "The remoting server can't write to the log file at '{0}'. Error: {1}.",
                            new Object[]{LogFileLocator.resolve(logFile, logFormat), ex.getMessage()}));
                }

                // check for connection
                if (StringUtils.isEmpty(connection))
                    throw Messages.exception("",
                            "The connection string cannot be empty.", new Object[0]);

                // log the connections
                if (!StringUtils.isEmpty(database)) {
                    daemon.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[]{database,
                            StringUtils.maskPassword(connection)}));
                } else if (databaseNames != null) {
                    for (String databaseName : databaseNames) {
                        String conn = connections.get(databaseName.trim().toUpperCase());
                        daemon.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[]{databaseName,
                                StringUtils.maskPassword(conn)}));
                    }
                }

                // test the connection to the database being exposed.
                if (cl.hasOption(testDatabaseKey)) {
                    testDatabase = cl.getOption(testDatabaseKey);
                    // The test database is looked up upper-cased. An unknown name falls back to
                    // the default connection.
                    if (!StringUtils.isEmpty(testDatabase) && connections.containsKey(testDatabase.toUpperCase()))
                        daemon.testConnection(connections.get(testDatabase.toUpperCase()));
                    else
                        daemon.testConnection(connection);
                } else
                    daemon.testConnection(connection);

                daemon.logInfo(Messages.get("Connection test successful."));

                // set the port
                daemon.setPort(port);

                // set the maximum number of connections
                daemon.setMaxConnections(maxConnections);
                // Session and connection limits share the same max-connections value.
                daemon.setMaxSessions(maxConnections);
                daemon.setSessionTimeout(sessionTimeout);

                // set the inactivity timeout
                if (clientTimeout > 0)
                    daemon.setClientTimeout(clientTimeout);

                // start the daemon
                daemon.start();

                // notify the port we're listening to
                daemon.logInfo(Messages.format("{0} running on port {1}.", new Object[]{daemon.getServerName(), "" + port}));
            }
        } catch (Exception exx) {
            // Every failure shows the help, closes the daemon and throws one generic exception, so
            // the original cause is visible only in the log.
            daemon.logError(Messages.format("Error: {0}", new Object[]{StringUtils.describe(exx)}));
            reg.show(serviceName, options);

            // close daemon before exiting
            try {
                if (null != daemon) {
                    daemon.close();
                }
            } catch (Exception ex) {
                // ignore
            }
            // The underlying exception is not chained. Only the message logged above preserves it.
            throw Messages.exception("RemotingException", "The remoting daemon cannot be started.", new Object[0]);
        }
    }

    public static OptionSet buildOptions() throws OptionException {
        OptionSet options = new OptionSet();

        // help option
        addOption(options, helpLongKey, helpShortKey,
                Messages.get("Display this help and exit."));

        // database name
        addArgumentOption(options, databaseLongKey, databaseShortKey,
                Messages.get("The database that clients will use to connect. " +
                        "If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."),
                true);

        // user name
        addArgumentOption(options, userLongKey, userShortKey,
                Messages.get("The user allowed to connect. " +
                        "Use a configuration file to configure multiple users. " +
                        "If a user is specified on the command line, then only that user is given access."),
                true);

        // password
        addArgumentOption(options, passwordLongKey, passwordShortKey,
                Messages.get("The password for the user specified with the user option. " +
                        "If both user and password are set on the command line, the users section in the config file is ignored."),
                true);

        // connection string
        addArgumentOption(options, connectionLongKey, connectionShortKey,
                Messages.get("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."),
                true);

        // port option
        addArgumentOption(options, portLongKey, portShortKey,
                Messages.get("The port number to use to listen for TCP/IP connections. The default is 3306."),
                true);

        // max connections (default is 25)
        addArgumentOption(options, maxConnectionsLongKey, maxConnectionsShortKey,
                Messages.get("The maximum number of allowed TCP/IP connections. The default value is 25 connections."),
                true);

        // session timeout (default is 20 seconds)
        addArgumentOption(options, sessionTimeoutKey, null,
                Messages.get("The session timeout time in seconds. The default is 20."), true);

        // client timeout (default is 7200 seconds)
        addArgumentOption(options, clientTimeoutKey, null,
                Messages.get("The client inactivity timeout time in seconds. The default is 7200."), true);

        // config file
        addArgumentOption(options, configFileLongKey, configShortKey,
                Messages.get("The path of the configuration file for the daemon."), true);

        // protocol
        addArgumentOption(options, protocolLongKey, protocolShortKey,
                Messages.get("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL."),
                true);

        // log file
        addArgumentOption(options, logfileLongKey, logfileShortKey,
                Messages.get("The path of the logfile."),
                true);

        // verbosity (default is 1)
        addArgumentOption(options, verbosityLongKey, verbosityShortKey,
                Messages.get("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1."),
                true);

        // testdb
        addOptionWithDefault(options, testDatabaseKey, "",
                Messages.get("The database to test the connection with. If this property is not specified, the default database is used."),
                "Database");

        // Display the NodeId
        addOption(options, nodeIdLongKey, nodeIdShortKey,
                Messages.get("Displays the NodeId of this machine."));

        // Display the build version
        addOption(options, buildLongKey, buildShortKey,
                Messages.get("Displays the build number of this JDBC driver."));

        // Install the license
        addOption(options, licenseLongKey, licenseShortKey,
                Messages.get("Installs the license on this machine. This option will prompt you for the type of license and other details."));

        // Display the version
        addOption(options, versionKey, null,
                Messages.get("Displays the version of the driver."));

        return options;
    }

    /**
     * Starts the remoting daemon from the command line; the exit status is 1 when it cannot start.
     */
    public static void main(String[] args) {
        try {
            startRemotingServer(new DaemonContext(), parseCommandLine(args), "RemotingDaemonLauncher");
        } catch (Exception e) {
            System.err.println(StringUtils.describe(e));
            System.exit(1);
        }
    }

    public static CommandLine parseCommandLine(String[] args) throws Exception {
        return new OptionParser().parse(buildOptions(), args);
    }

    // Only 0 through 3 are kept, and any other value becomes 1.
    private static int normalizeLogFormat(int v) {
        // map unknown values to 1
        switch (v) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 1;
        }
    }

    // Returns the first key equal to the given key ignoring case, or null when the table is null,
    // empty or has no match.
    private static String findValueIgnoreCase(Hashtable<String, String> items, String key) {
        if (items != null && items.size() > 0) {
            for (String k : items.keySet()) {
                if (StringUtils.equalsIgnoreCase(k, key)) {
                    return items.get(k);
                }
            }
        }
        return null;
    }
}
