/*
 * Describes the SQLite schema behind Database and hands out the DAO objects that work on it. The
 * schema has ten tables, five indexes, one foreign key and a master row holding the schema
 * identity hash. createOpenHelper wraps a RoomOpenHelper delegate inside the open helper that the
 * configuration's factory builds. Room then calls createAllTables and onCreate for a new file, the
 * pre/post migration hooks around migrations, onValidateSchema after creation or migration, and
 * onOpen on every open. createInvalidationTracker lists the same ten tables for change observers,
 * and each DAO getter builds its implementation once, passing this database in.
 */
package dralalio.launcher.savesystem;

import app.purchase.DbUtil;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;

import app.purchase.AppDaoImpl;
import app.purchase.BillingStore;
import app.purchase.DatabaseAccess;
import app.purchase.FeedDao;
import app.purchase.FeedDaoImpl;
import app.purchase.HistoryDao;
import app.purchase.HistoryDaoImpl;
import app.purchase.PurchaseDaoImpl;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import dralalio.launcher.icon.CustomIconDao_Impl;
import dralalio.launcher.icon.IconLoader;
import dralalio.launcher.shortcut.ShortcutDao;
import dralalio.launcher.shortcut.ShortcutDaoImpl;
import dralalio.launcher.stream.PostDao;
import dralalio.launcher.stream.PostDaoImpl;
import dralalio.launcher.widget.WidgetDao;
import dralalio.launcher.widget.WidgetDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete Database in which every DAO accessor returns one shared instance, created on first use
 * and kept for the life of this object. Schema changes must be made together in createAllTables,
 * dropAllTables, onValidateSchema and createInvalidationTracker, or opening will fail validation
 * or observers will miss tables.
 */
@SuppressWarnings("unchecked")
public final class Database_Impl extends Database {
  /**
   * Each DAO field starts null and is written at most once, inside a block synchronized on this
   * database. volatile lets the unsynchronized first check in the getter see a fully built
   * instance published by another thread. This field is declared as DatabaseAccess but
   * databaseAccess() fills it with an AppDaoImpl.
   */
  private volatile DatabaseAccess databaseAccess;

  private volatile FeedDao feedDao;

  private volatile HistoryDao historyDao;

  private volatile ShortcutDao shortcutDao;

  private volatile WidgetDao widgetDao;

  /**
   * Declared as IconLoader; customIconDao() fills it with a CustomIconDao_Impl bound to this
   * database.
   */
  private volatile IconLoader customIconDao;

  /**
   * Declared as BillingStore; billingStore() fills it with a PurchaseDaoImpl that works on the
   * Purchase table.
   */
  private volatile BillingStore billingStore;

  private volatile PostDao postDao;

  /**
   * Builds the helper that opens the database file, with the schema lifecycle delegated to the
   * anonymous RoomOpenHelper.Delegate below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 47 is the schema version; RoomOpenHelper compares it with the file's stored version to
    // choose between create, migrate and plain open. The two hash strings after the delegate are
    // the current and legacy identity hashes. On open, the value stored in room_master_table must
    // equal one of them, or Room refuses the file.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(47) {
      // Runs only for a new, empty file. IF NOT EXISTS keeps each statement harmless if a table is
      // already present, for example after dropAllTables left room_master_table in place.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT on id makes SQLite hand out ever-increasing ids, so an id freed by a
        // delete is not reused for a later App row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`icon` BLOB NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon_color` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `store_cat` INTEGER NOT NULL, `categories` INTEGER NOT NULL)");
        // A second App row with the same package_name, class_name and user triple violates this
        // unique index. What happens then depends on the conflict strategy of the inserting DAO.
        // onValidateSchema expects this exact name, uniqueness flag and column order.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `app_entity_pcu_index` ON `App` (`package_name`, `class_name`, `user`)");
        // Composite key allows one row per (id, type, item_index). onValidateSchema records these
        // as key positions 1, 2 and 3 in the same order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `item_index` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`, `item_index`))");
        // feed_type is the autoincrement key, while uuid is kept unique by the separate index that
        // follows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContextualProfile` (`feed_type` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `flags` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `last_trigger_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContextualProfile_uuid` ON `ContextualProfile` (`uuid`)");
        // Keyed by date alone, so two rows with the same date value conflict even when item_id or
        // item_type differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Oc` (`date` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // The nullable columns here are icon, class_name, original_label, original_icon, icon_res
        // and long_label. They must stay in step with the notNull false entries in
        // onValidateSchema. The table has no indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcut` (`icon` BLOB, `icon_color` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `widget_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `flags` INTEGER NOT NULL)");
        // The key order is item_id, item_type, launcher_icon_pack_package_name, suggestion_index.
        // onValidateSchema gives these positions 1 to 4 even though it adds them to its map in a
        // different order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomIcon` (`icon` BLOB, `icon_color` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon_icon_pack_package_name` TEXT NOT NULL, `icon_resource_name` TEXT, `launcher_icon_pack_package_name` TEXT NOT NULL, `suggestion_index` INTEGER NOT NULL, `version` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, PRIMARY KEY(`item_id`, `item_type`, `launcher_icon_pack_package_name`, `suggestion_index`))");
        // Covers lookups by item_id and item_type, the leading pair of the primary key, without
        // uniqueness.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CustomIcon_item_id_item_type` ON `CustomIcon` (`item_id`, `item_type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CustomIcon_launcher_icon_pack_package_name` ON `CustomIcon` (`launcher_icon_pack_package_name`)");
        // Keyed by purchase_token text; jwt is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Purchase` (`purchase_token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `jwt` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `img_url` TEXT, `content` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The cascades mean that deleting a Post removes its VoteOption rows, and changing a Post
        // id rewrites their post column. SQLite enforces this only because onOpen turns
        // foreign_keys on for the connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VoteOption` (`id` INTEGER NOT NULL, `post` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`post`) REFERENCES `Post`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on the child column of the foreign key. Cascades and lookups by post use it, and
        // validation expects it under this exact name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_VoteOption_post` ON `VoteOption` (`post`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id makes INSERT OR REPLACE overwrite a single row instead of adding one
        // per create. The stored hash must match the identity hash passed with the delegate, or
        // the open-time identity check rejects the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b7cabc2deebb0a6b4e84ee4a5e860da')");
      }

      // Used when Room falls back to recreating the schema instead of migrating. It drops the ten
      // data tables but leaves room_master_table, whose row createAllTables then replaces. IF
      // EXISTS stops a missing table from aborting the drop sequence.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `App`");
        _db.execSQL("DROP TABLE IF EXISTS `Feed`");
        _db.execSQL("DROP TABLE IF EXISTS `ContextualProfile`");
        _db.execSQL("DROP TABLE IF EXISTS `Oc`");
        _db.execSQL("DROP TABLE IF EXISTS `Shortcut`");
        _db.execSQL("DROP TABLE IF EXISTS `Widget`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomIcon`");
        _db.execSQL("DROP TABLE IF EXISTS `Purchase`");
        _db.execSQL("DROP TABLE IF EXISTS `Post`");
        _db.execSQL("DROP TABLE IF EXISTS `VoteOption`");
        // mCallbacks stays null when no callbacks were registered, so each notify loop guards
        // against null before iterating. Callbacks run in registration order, after every table is
        // gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called for a new file after the tables exist; it only forwards the event to registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called on every open, whether the file was new, migrated or unchanged.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off for each new connection, so it is switched on
        // here on every open. Without it, the VoteOption cascades would not fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection. It must come after mDatabase is
        // set and before callbacks that may start observing tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step, passing the database to DbUtil.dropFtsSyncTriggers.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DbUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migrations; onValidateSchema runs next and checks the result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds an expected TableInfo for each table and compares it with what TableInfo.read finds
      // in the file. It returns at the first mismatch, so later tables are not checked. For
      // example, if a migration leaves Shortcut without rank, the result is false with a Shortcut
      // message holding both descriptions, and Widget onward is skipped.
      @Override
      public ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type affinity, notNull, primary key position (0 means not
        // part of the key), default value (null here) and origin. The map capacity of 17 matches
        // the column count.
        final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(17);
        _columnsApp.put("icon", new TableInfo.Column("icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks id as the sole primary key column; every other App column has 0.
        _columnsApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("added_to_db_date", new TableInfo.Column("added_to_db_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("last_updated_date", new TableInfo.Column("last_updated_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("store_cat", new TableInfo.Column("store_cat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("categories", new TableInfo.Column("categories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the live table must also have no foreign keys to compare equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(1);
        // An Index compares by name, unique flag and ordered column list. Reordering package_name,
        // class_name and user in the CREATE INDEX would fail validation.
        _indicesApp.add(new TableInfo.Index("app_entity_pcu_index", true, Arrays.asList("package_name", "class_name", "user")));
        final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
        // Reads columns, foreign keys and indexes for App from the open database.
        final TableInfo _existingApp = TableInfo.read(_db, "App");
        // The message names the table and its entity class, then prints both descriptions, so a
        // failed open shows the exact difference.
        if (!_infoApp.equals(_existingApp)) {
          return new ValidationResult(false, "App(dralalio.launcher.app.AppEntity).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp);
        }
        // Positions 1, 2 and 3 follow PRIMARY KEY(id, type, item_index); swapping them in either
        // place breaks equality.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
        _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_index", new TableInfo.Column("item_index", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        final TableInfo _existingFeed = TableInfo.read(_db, "Feed");
        if (!_infoFeed.equals(_existingFeed)) {
          return new ValidationResult(false, "Feed(dralalio.launcher.item_info.feed.FeedEntity).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        // feed_type carries position 1 as the single-column key; uuid uniqueness is checked
        // through the index, not the column.
        final HashMap<String, TableInfo.Column> _columnsContextualProfile = new HashMap<String, TableInfo.Column>(5);
        _columnsContextualProfile.put("feed_type", new TableInfo.Column("feed_type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("last_trigger_time", new TableInfo.Column("last_trigger_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContextualProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContextualProfile = new HashSet<TableInfo.Index>(1);
        _indicesContextualProfile.add(new TableInfo.Index("index_ContextualProfile_uuid", true, Arrays.asList("uuid")));
        final TableInfo _infoContextualProfile = new TableInfo("ContextualProfile", _columnsContextualProfile, _foreignKeysContextualProfile, _indicesContextualProfile);
        final TableInfo _existingContextualProfile = TableInfo.read(_db, "ContextualProfile");
        if (!_infoContextualProfile.equals(_existingContextualProfile)) {
          return new ValidationResult(false, "ContextualProfile(dralalio.launcher.contextual.ContextualProfileEntity).\n"
                  + " Expected:\n" + _infoContextualProfile + "\n"
                  + " Found:\n" + _existingContextualProfile);
        }
        // date is the only key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsOc = new HashMap<String, TableInfo.Column>(4);
        _columnsOc.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOc = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOc = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOc = new TableInfo("Oc", _columnsOc, _foreignKeysOc, _indicesOc);
        final TableInfo _existingOc = TableInfo.read(_db, "Oc");
        if (!_infoOc.equals(_existingOc)) {
          return new ValidationResult(false, "Oc(dralalio.launcher.usage.OcEntity).\n"
                  + " Expected:\n" + _infoOc + "\n"
                  + " Found:\n" + _existingOc);
        }
        // The notNull false entries must match the columns created without NOT NULL in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsShortcut = new HashMap<String, TableInfo.Column>(23);
        _columnsShortcut.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("shortcut_id", new TableInfo.Column("shortcut_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("launch_intents", new TableInfo.Column("launch_intents", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("original_label", new TableInfo.Column("original_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("original_icon", new TableInfo.Column("original_icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("original_icon_color", new TableInfo.Column("original_icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("fallback_app_id", new TableInfo.Column("fallback_app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("icon_res", new TableInfo.Column("icon_res", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("long_label", new TableInfo.Column("long_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShortcut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShortcut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShortcut = new TableInfo("Shortcut", _columnsShortcut, _foreignKeysShortcut, _indicesShortcut);
        final TableInfo _existingShortcut = TableInfo.read(_db, "Shortcut");
        if (!_infoShortcut.equals(_existingShortcut)) {
          return new ValidationResult(false, "Shortcut(dralalio.launcher.shortcut.ShortcutEntity).\n"
                  + " Expected:\n" + _infoShortcut + "\n"
                  + " Found:\n" + _existingShortcut);
        }
        // Every Widget column is NOT NULL, and the table has no indexes or foreign keys.
        final HashMap<String, TableInfo.Column> _columnsWidget = new HashMap<String, TableInfo.Column>(12);
        _columnsWidget.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("alignment", new TableInfo.Column("alignment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWidget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWidget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWidget = new TableInfo("Widget", _columnsWidget, _foreignKeysWidget, _indicesWidget);
        final TableInfo _existingWidget = TableInfo.read(_db, "Widget");
        if (!_infoWidget.equals(_existingWidget)) {
          return new ValidationResult(false, "Widget(dralalio.launcher.widget.WidgetEntity).\n"
                  + " Expected:\n" + _infoWidget + "\n"
                  + " Found:\n" + _existingWidget);
        }
        // The key positions tie each column to its slot in PRIMARY KEY: item_id 1, item_type 2,
        // launcher_icon_pack_package_name 3, suggestion_index 4.
        final HashMap<String, TableInfo.Column> _columnsCustomIcon = new HashMap<String, TableInfo.Column>(10);
        _columnsCustomIcon.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_icon_pack_package_name", new TableInfo.Column("icon_icon_pack_package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_resource_name", new TableInfo.Column("icon_resource_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("launcher_icon_pack_package_name", new TableInfo.Column("launcher_icon_pack_package_name", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("suggestion_index", new TableInfo.Column("suggestion_index", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomIcon = new HashSet<TableInfo.ForeignKey>(0);
        // Both CustomIcon indexes are non-unique; the set must hold exactly these two for
        // equality.
        final HashSet<TableInfo.Index> _indicesCustomIcon = new HashSet<TableInfo.Index>(2);
        _indicesCustomIcon.add(new TableInfo.Index("index_CustomIcon_item_id_item_type", false, Arrays.asList("item_id", "item_type")));
        _indicesCustomIcon.add(new TableInfo.Index("index_CustomIcon_launcher_icon_pack_package_name", false, Arrays.asList("launcher_icon_pack_package_name")));
        final TableInfo _infoCustomIcon = new TableInfo("CustomIcon", _columnsCustomIcon, _foreignKeysCustomIcon, _indicesCustomIcon);
        final TableInfo _existingCustomIcon = TableInfo.read(_db, "CustomIcon");
        if (!_infoCustomIcon.equals(_existingCustomIcon)) {
          return new ValidationResult(false, "CustomIcon(dralalio.launcher.icon.CustomIconEntity).\n"
                  + " Expected:\n" + _infoCustomIcon + "\n"
                  + " Found:\n" + _existingCustomIcon);
        }
        // purchase_token is the text primary key at position 1; jwt is the one column allowed to
        // be null.
        final HashMap<String, TableInfo.Column> _columnsPurchase = new HashMap<String, TableInfo.Column>(6);
        _columnsPurchase.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("jwt", new TableInfo.Column("jwt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchase = new TableInfo("Purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
        final TableInfo _existingPurchase = TableInfo.read(_db, "Purchase");
        if (!_infoPurchase.equals(_existingPurchase)) {
          return new ValidationResult(false, "Purchase(dralalio.launcher.purchase.PurchaseEntity).\n"
                  + " Expected:\n" + _infoPurchase + "\n"
                  + " Found:\n" + _existingPurchase);
        }
        // type is stored as TEXT here, unlike the INTEGER type columns of Feed and Shortcut.
        final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(7);
        _columnsPost.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPost = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPost = new TableInfo("Post", _columnsPost, _foreignKeysPost, _indicesPost);
        final TableInfo _existingPost = TableInfo.read(_db, "Post");
        if (!_infoPost.equals(_existingPost)) {
          return new ValidationResult(false, "Post(dralalio.launcher.stream.PostEntity).\n"
                  + " Expected:\n" + _infoPost + "\n"
                  + " Found:\n" + _existingPost);
        }
        // Last table checked; it is the only one with a foreign key to compare.
        final HashMap<String, TableInfo.Column> _columnsVoteOption = new HashMap<String, TableInfo.Column>(3);
        _columnsVoteOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoteOption.put("post", new TableInfo.Column("post", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoteOption.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoteOption = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are referenced table, on-delete action, on-update action, child
        // columns and parent columns. Both actions are CASCADE, matching the CREATE TABLE clause.
        _foreignKeysVoteOption.add(new TableInfo.ForeignKey("Post", "CASCADE", "CASCADE", Arrays.asList("post"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVoteOption = new HashSet<TableInfo.Index>(1);
        _indicesVoteOption.add(new TableInfo.Index("index_VoteOption_post", false, Arrays.asList("post")));
        final TableInfo _infoVoteOption = new TableInfo("VoteOption", _columnsVoteOption, _foreignKeysVoteOption, _indicesVoteOption);
        final TableInfo _existingVoteOption = TableInfo.read(_db, "VoteOption");
        if (!_infoVoteOption.equals(_existingVoteOption)) {
          return new ValidationResult(false, "VoteOption(dralalio.launcher.stream.VoteOptionEntity).\n"
                  + " Expected:\n" + _infoVoteOption + "\n"
                  + " Found:\n" + _existingVoteOption);
        }
        // Reached only when all ten tables matched their expected descriptions.
        return new ValidationResult(true, null);
      }
    }, "9b7cabc2deebb0a6b4e84ee4a5e860da", "0ee01c27b9105932cc28638058da908a");
    // The RoomOpenHelper becomes the SQLite callback, so create, upgrade, downgrade and open
    // events reach the delegate above. The database name comes straight from the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configuration's factory chooses the concrete helper implementation; this class only
    // supplies its configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lets observers learn which tables changed after a write.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table has a shadow table and the schema defines no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can only watch the tables named here. A new table must be added to this list as
    // well as to the schema methods above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "App","Feed","ContextualProfile","Oc","Shortcut","Widget","CustomIcon","Purchase","Post","VoteOption");
  }

  /**
   * Double-checked lazy creation: the fast path reads the volatile field without locking. The
   * first caller builds an AppDaoImpl over this database, and later calls return that same object.
   */
  @Override
  public DatabaseAccess databaseAccess() {
    if (databaseAccess != null) {
      return databaseAccess;
    } else {
      // Every DAO getter locks the same monitor, so first-time creation of different DAOs from
      // separate threads runs one at a time.
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the instance
        // between the first check and acquiring the monitor.
        if(databaseAccess == null) {
          databaseAccess = new AppDaoImpl(this);
        }
        return databaseAccess;
      }
    }
  }

  /**
   * Same lazy, once-only scheme as databaseAccess(), producing one FeedDaoImpl for this database.
   */
  @Override
  public FeedDao feedDao() {
    if (feedDao != null) {
      return feedDao;
    } else {
      synchronized(this) {
        if(feedDao == null) {
          feedDao = new FeedDaoImpl(this);
        }
        return feedDao;
      }
    }
  }

  /**
   * Returns one HistoryDaoImpl per database, created on first call under the shared lock.
   */
  @Override
  public HistoryDao historyDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  /**
   * Returns one ShortcutDaoImpl per database, created on first call under the shared lock.
   */
  @Override
  public ShortcutDao shortcutDao() {
    if (shortcutDao != null) {
      return shortcutDao;
    } else {
      synchronized(this) {
        if(shortcutDao == null) {
          shortcutDao = new ShortcutDaoImpl(this);
        }
        return shortcutDao;
      }
    }
  }

  /**
   * Returns one WidgetDaoImpl per database, created on first call under the shared lock.
   */
  @Override
  public WidgetDao widgetDao() {
    if (widgetDao != null) {
      return widgetDao;
    } else {
      synchronized(this) {
        if(widgetDao == null) {
          widgetDao = new WidgetDaoImpl(this);
        }
        return widgetDao;
      }
    }
  }

  /**
   * Returns one CustomIconDao_Impl per database, created on first call and typed as IconLoader for
   * callers.
   */
  @Override
  public IconLoader customIconDao() {
    if (customIconDao != null) {
      return customIconDao;
    } else {
      synchronized(this) {
        if(customIconDao == null) {
          customIconDao = new CustomIconDao_Impl(this);
        }
        return customIconDao;
      }
    }
  }

  /**
   * Returns one PurchaseDaoImpl per database, created on first call and exposed as BillingStore.
   */
  @Override
  public BillingStore billingStore() {
    if (billingStore != null) {
      return billingStore;
    } else {
      synchronized(this) {
        if(billingStore == null) {
          billingStore = new PurchaseDaoImpl(this);
        }
        return billingStore;
      }
    }
  }

  /**
   * Returns one PostDaoImpl per database, created on first call under the shared lock.
   */
  @Override
  public PostDao postDao() {
    if (postDao != null) {
      return postDao;
    } else {
      synchronized(this) {
        if(postDao == null) {
          postDao = new PostDaoImpl(this);
        }
        return postDao;
      }
    }
  }
}
