/*
 * Stores Note and Tag beans through a DaoBoss session, reads them back by id, by id list and by a
 * filtered, sorted query, updates one column and deletes rows. Queries and updates name columns as
 * the annotations do, so stars stands for the field rating. Two tests check that a refused null
 * changes nothing and that a failing batch leaves no transaction open. The last test builds MySQL
 * text from the same annotations and needs no database.
 */
package com.dorrira.MyDroidLib.orm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dalvarel.IProtocol.sql.Clz2Sql.MySqlDataBaseBuilder;
import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;
import com.dalvarel.IProtocol.utils.Clazz2TableFields;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;
import com.dorrira.MyDroidLib.orm.core.session.SerenaSession;
import com.dorrira.MyDroidLib.orm.dao.DaoBoss;
import com.dorrira.MyDroidLib.orm.dao.MyQueryCondition;
import com.dorrira.MyDroidLib.orm.dao.ResultHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

/**
 * Annotated beans to SQLite rows and back through the ORM's session, and to MySQL statements
 * through IProtocol's builder.
 */
@RunWith(RobolectricTestRunner.class)
public class OrmTest {

    /**
     * Three fields are mapped: id as the key, title as a unique 64-character column, and rating
     * under the column name stars, not null with default 0. notStored has no annotation, and the
     * field list checked in the last test leaves it out.
     */
    @MyTable(tableName = "notes")
    public static class Note {
        @MyId
        private long id;
        @MyColumn(isColumnUnique = true, ColumnType = UniversalDBColumType.DBColumVarChar64)
        private String title;
        @MyColumn(ColumnName = "stars", isColumnNullable = false, ColumnDefaultValue = "0")
        private int rating;
        private String notStored = "transient";

        public Note() {
        }

        Note(String title, int rating) {
            this.title = title;
            this.rating = rating;
        }
    }

    @Test
    public void beansAreStoredFoundUpdatedAndDeleted() {
        SerenaSession session = DaoBoss.getSqliteSession(RuntimeEnvironment.getApplication());
        // One call saves all three beans and returns their generated ids in the order given;
        // expecting 1 to 3 assumes the notes table starts empty.
        long[] ids = session.saveList(new Object[]{new Note("alpha", 3), new Note("beta", 5), new Note("gamma", 1)});
        assertArrayEquals(new long[]{1, 2, 3}, ids);
        assertEquals(3, session.getCount(Note.class));

        // Only alpha (3) and beta (5) have stars above 2, so the total is 2. Sorting stars
        // descending puts beta at index 0. The filter and the sort both use the column name, not
        // the field name.
        ResultHelp<Object> found = session.find(Note.class, new MyQueryCondition(0, 1, null, "stars > ?",
                new String[]{"2"}, new int[]{Types.INTEGER}, Collections.singletonMap("stars", "desc")));
        assertEquals(2, found.getTotalrecord());
        Note best = (Note) found.getResultlist().get(0);
        assertEquals("beta", best.title);
        assertEquals(2, best.id);

        // Both fields change in memory, but halfUpdate is given only stars. The reread row
        // therefore has rating 4 and still has the title beta.
        best.rating = 4;
        best.title = "unchanged";
        session.halfUpdate(best, "stars");
        Note reread = (Note) session.find(Note.class, 2);
        assertEquals(4, reread.rating);
        assertEquals("beta", reread.title);

        // Deleting ids 1 and 3 leaves only 2. A lookup of all three ids returns one bean, and find
        // on a deleted id returns null.
        session.deleteList(Note.class, new long[]{1, 3});
        Object[] left = session.findByIds(Note.class, new long[]{1, 2, 3});
        assertEquals(1, left.length);
        assertNull(session.find(Note.class, 1));
    }

    @MyTable(tableName = "tags")
    public static class Tag {
        @MyId
        private long id;
        @MyColumn(isColumnNullable = false)
        private String name = "work";
    }

    @Test
    public void aNullInANonNullableColumnIsNotWritten() {
        SerenaSession session = DaoBoss.getSqliteSession(RuntimeEnvironment.getApplication());
        session.save(new Tag());
        Tag stored = (Tag) session.find(Tag.class, 1);
        stored.name = null;
        // Setting the non-nullable name to null must make the update throw. The reread after it
        // must still show work.
        assertThrows(RuntimeException.class, () -> session.halfUpdate(stored, "name"));
        assertEquals("work", ((Tag) session.find(Tag.class, 1)).name);
    }

    @Test
    public void aBatchWhoseSqlDoesNotCompileLeavesNoTransactionOpen() {
        com.dorrira.MyDroidLib.orm.core.TheDataBaseHelper helper = new com.dorrira.MyDroidLib.orm.core.TheDataBaseHelper(RuntimeEnvironment.getApplication());
        MySqliteTemplate template = new MySqliteTemplate(RuntimeEnvironment.getApplication(), helper);
        com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter oneName = new com.dorrira.MyDroidLib.orm.core.CompiledStatementSetter() {
            public int getBatchSize() {
                return 1;
            }

            public void setValue(android.database.sqlite.SQLiteStatement statement, int i) {
                statement.bindString(1, "work");
            }
        };
        // The table missing does not exist, so the statement fails before any row is bound. The
        // database must not be left inside a transaction afterwards.
        assertThrows(android.database.sqlite.SQLiteException.class, () -> template.batchInsert("INSERT INTO missing(name) VALUES (?)", oneName));
        assertFalse(helper.getWritableDatabase().inTransaction());
    }

    @Test
    public void mySqlStatementsAreBuiltFromTheAnnotations() {
        MySqlDataBaseBuilder builder = new MySqlDataBaseBuilder();
        // Runs of whitespace are collapsed first, so only the tokens and single spaces are
        // compared. VARCHAR(64) comes from the column type, NOT NULL DEFAULT 0 from stars, and the
        // unique title becomes a UNIQUE KEY.
        assertEquals("CREATE TABLE IF NOT EXISTS `notes` ( `id` bigint NOT NULL AUTO_INCREMENT,`title` VARCHAR(64) ,"
                + "`stars` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY ( `id`) , UNIQUE KEY `title` (`title` )) ENGINE=InnoDB "
                + "DEFAULT CHARSET=utf8", builder.doCreateTable(Note.class).replaceAll("\\s+", " "));
        // The insert lists only title and stars, one placeholder each, and leaves id to
        // AUTO_INCREMENT.
        assertEquals("INSERT INTO notes(`title`,`stars`)  VALUES( ? , ? )", builder.doInsertInToTable(Note.class));
        assertEquals("UPDATE notes SET `stars` = ?  WHERE id=?", builder.doUpdateTable(Note.class, List.of("stars")));
        // The attribute names are the column names in declaration order, with stars in place of
        // rating and notStored left out.
        assertEquals(List.of("id", "title", "stars"), Clazz2TableFields.loadTableFields(Note.class).getTableFieldStructures()
                .stream().map(field -> field.getAttributeName()).collect(java.util.stream.Collectors.toList()));
    }
}
