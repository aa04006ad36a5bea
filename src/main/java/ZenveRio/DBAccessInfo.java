package ZenveRio;

/**
* Marks the classes that give access to the SCT production database
* (SCTDB). <code>SCTDBInterface</code> implements it; nothing is read
* from it.
*/
public interface DBAccessInfo {
}
