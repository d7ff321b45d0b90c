/*
 * Declares the operations a screen exposes: init, filter, find, add, save, delete and report
 * unsaved changes.
 */
package com.welrira.coshh;

interface ApplicationScreenInterface {
    public void init();
    public void clearFilter();
    public void clear();
    public void find();
    public void add();
    public void save() throws Exception;
    public void delete() throws Exception;
    public boolean modified();
}
