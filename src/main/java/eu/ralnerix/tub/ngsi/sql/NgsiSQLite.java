/*
 * Holds SQL text only. Each table gets a name constant and a CREATE TABLE IF NOT EXISTS statement
 * built from it, so running a statement again leaves an existing table untouched. Child tables
 * point at parents through integer columns with REFERENCES clauses. Java forbids forward
 * references in static initializers, so each parent's name constant is declared before any
 * statement that cites it. Every table has an integer primary key named id. SQLite does not
 * enforce the varchar(255) lengths.
 */
package eu.ralnerix.tub.ngsi.sql;

/**
 * Table names and CREATE statements of the SQLite schema for NGSI data.
 */
public final class NgsiSQLite {

    /**
     * The private constructor blocks instantiation, so the class only exposes its static
     * constants.
     */
    private NgsiSQLite() {}

    /* Define 'ngsi_contextregistration' table */
    public static final String TABLE_CONTEXTREGISTRATION = "ngsi_contextregistration";
    /**
     * Entity ids, registration attributes and metadata rows point to this table. Only
     * providingApplication is mandatory, so registrationId and duration may be null.
     */
    public static final String CREATE_TABLE_CONTEXTREGISTRATION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTREGISTRATION + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "registrationId varchar(255), " +
            "duration varchar(255), " +
            "providingApplication varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_contextsubscription' table */
    public static final String TABLE_CONTEXTSUBSCRIPTION = "ngsi_contextsubscription";
    /**
     * Stores subscription fields as text, and reference is its only NOT NULL column besides id.
     * Entity ids, notify conditions and attributes link here through contextSubscription_id.
     */
    public static final String CREATE_TABLE_CONTEXTSUBSCRIPTION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTSUBSCRIPTION + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "subscriptionId varchar(255), " +
            "duration varchar(255), " +
            "throttling varchar(255), " +
            "reference varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_contextregistrationsubscription' table */
    public static final String TABLE_CONTEXTREGISTRATIONSUBSCRIPTION = "ngsi_contextregistrationsubscription";
    /**
     * Same columns as the subscription table except throttling. Entity ids and attributes link to
     * it through contextRegistrationSubscription_id.
     */
    public static final String CREATE_TABLE_CONTEXTREGISTRATIONSUBSCRIPTION  = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTREGISTRATIONSUBSCRIPTION + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "subscriptionId varchar(255), " +
            "duration varchar(255), " +
            "reference varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_entityid' table */
    public static final String TABLE_ENTITYID = "ngsi_entityid";
    /**
     * An entity row can belong to a registration, a subscription or a registration subscription.
     * All three links are nullable, so the schema itself does not require exactly one of them to
     * be set. A bool column such as isPattern gets numeric affinity in SQLite.
     */
    public static final String CREATE_TABLE_ENTITYID = "CREATE TABLE IF NOT EXISTS " + TABLE_ENTITYID + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "contextRegistration_id integer REFERENCES " + TABLE_CONTEXTREGISTRATION + " (id), " +
            "contextSubscription_id integer REFERENCES " + TABLE_CONTEXTSUBSCRIPTION + " (id), " +
            "contextRegistrationSubscription_id integer REFERENCES " + TABLE_CONTEXTREGISTRATIONSUBSCRIPTION + " (id), " +
            "entityId varchar(255) NOT NULL, " +
            "type varchar(255), " +
            "isPattern bool NOT NULL, " +
            "attributeDomainName varchar(255)" +
            ");";

    /* Define 'ngsi_notifycondition' table */
    public static final String TABLE_NOTIFYCONDITION = "ngsi_notifycondition";
    /**
     * Unlike the optional links in the entity table, contextSubscription_id is NOT NULL here.
     * Every notify condition row must therefore name its subscription.
     */
    public static final String CREATE_TABLE_NOTIFYCONDITION = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFYCONDITION + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "contextSubscription_id integer NOT NULL REFERENCES " + TABLE_CONTEXTSUBSCRIPTION + "(id), " +
            "type varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_condition' table */
    public static final String TABLE_CONDITION = "ngsi_condition";
    /**
     * Stores one row per condition value, each tied to its notify condition by a mandatory
     * notifyCondition_id. Several values can therefore share one condition.
     */
    public static final String CREATE_TABLE_CONDITION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONDITION + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "notifyCondition_id integer NOT NULL REFERENCES " + TABLE_NOTIFYCONDITION + "(id), " +
            "value varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_attribute' table */
    public static final String TABLE_ATTRIBUTE = "ngsi_attribute";
    /**
     * Attribute names for a subscription or a registration subscription. Both links are nullable,
     * as in the entity table.
     */
    public static final String CREATE_TABLE_ATTRIBUTE = "CREATE TABLE IF NOT EXISTS " + TABLE_ATTRIBUTE + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "contextSubscription_id integer REFERENCES " + TABLE_CONTEXTSUBSCRIPTION + "(id), " +
            "contextRegistrationSubscription_id integer REFERENCES " + TABLE_CONTEXTREGISTRATIONSUBSCRIPTION + "(id), " +
            "name varchar(255) NOT NULL" +
            ");";
    

    
    /* Define 'ngsi_contextattribute' table */
    public static final String TABLE_CONTEXTATTRIBUTE = "ngsi_contextattribute";
    /**
     * Attribute values reported for an entity, where entityId_id is mandatory. contextValue is NOT
     * NULL, so a row without a value is rejected.
     */
    public static final String CREATE_TABLE_CONTEXTATTRIBUTE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTATTRIBUTE + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "entityId_id integer NOT NULL REFERENCES " + TABLE_ENTITYID + "(id), " +
            "name varchar(255) NOT NULL, " +
            "type varchar(255), " +
            "contextValue varchar(255) NOT NULL" +
            ");";

    /* Define 'ngsi_contextregistrationattribute' table */
    public static final String TABLE_CONTEXTREGISTRATIONATTRIBUTE = "ngsi_contextregistrationattribute";
    /**
     * Attributes declared by a registration, each with a required isDomain flag and an optional
     * type.
     */
    public static final String CREATE_TABLE_CONTEXTREGISTRATIONATTRIBUTE= "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTREGISTRATIONATTRIBUTE + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "contextRegistration_id integer NOT NULL REFERENCES " + TABLE_CONTEXTREGISTRATION + "(id), " +
            "name varchar(255) NOT NULL, " +
            "type varchar(255), " +
            "isDomain bool NOT NULL" +
            ");";

    /* Define 'ngsi_contextmetadata' table */
    public static final String TABLE_CONTEXTMETADATA = "ngsi_contextmetadata";
    /**
     * A metadata row can attach through four nullable links: to an entity, a context attribute, a
     * registration or a registration attribute. Name and value are mandatory and type is optional.
     */
    public static final String CREATE_TABLE_CONTEXTMETADATA = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTEXTMETADATA + "(" +
            "id integer NOT NULL PRIMARY KEY, " +
            "entityId_id integer REFERENCES " + TABLE_ENTITYID  + "(id), " +
            "contextAttribute_id integer REFERENCES " + TABLE_CONTEXTATTRIBUTE  + "(id), " +
            "contextRegistration_id integer REFERENCES " + TABLE_CONTEXTREGISTRATION  + "(id), " +
            "contextRegistrationAttribute_id integer REFERENCES " + TABLE_CONTEXTREGISTRATIONATTRIBUTE  + "(id), " +
            "name varchar(255) NOT NULL, " +
            "type varchar(255), " + 
            "value varchar(255) NOT NULL" +
            ");";

   
    

}
