/*
 * Holds the criteria of a facility search and turns them into one SQL select over reha joined with
 * ort. Setting a place, a state or an indication runs the refresh command, while setPlz and
 * setUmkreis clear the cached coordinates. getSql asks haveUmkreis whether a radius search is
 * possible. That answer decides whether coordinates are selected, whether geodata is joined and
 * whether the postal code is matched as a prefix instead. The UI getters show "-Alle-" when a
 * filter is unset.
 */
package com.quasaro.reha.helper;

import java.util.ArrayList;
import java.util.Locale;

public class SearchParams {
    public String ort = "";
    /**
     * -1 means no place filter, because getSql filters on any value of 0 or more.
     */
    public int    ortID=-1;
    public String bundesland = "";
    public int    bundeslandID=-1;
    public String name = "";
    public String plz = "";
    public String pattern = "";
    /**
     * 0 adds no filter, 2 selects ambulant=1 and any other nonzero value selects ambulant=0.
     */
    public int    behandlungsart = 0;
    /**
     * A value of 0 or less disables the radius search.
     */
    public int    maxEntfernung;
    
    public ArrayList<IndikationItem> indikationen = new ArrayList<SearchParams.IndikationItem>();
    public double srcLong=0, srcLat=0; /* coordinates for the search location (PLZ) that has been entered */
    
    /**
     * True only while srcLat and srcLong were looked up for the current plz and radius.
     */
    private boolean geoValid = false;
    
    /**
     * When above 0, getSql keeps only rehaids whose ICD-10 codes belong to this health issue.
     */
    private int kbildID = -1;
    
    public void setKBildID(int i) { kbildID=i; }
    public int   getKBildID() { return kbildID; }
   
    
    public class IndikationItem {
        public String name; public int id;
        public IndikationItem(String n, int i) { name=n; id=i; }
    };

    /**
     * Executed with null after place, state or indication changes; if it is null, nothing is
     * notified.
     */
    public Command refresh;
    
    public String getSuchbegriff() { return pattern; }
    public void setSuchbegriff(String s) { pattern=s;}
       
    public String getOrtUI() { return ortID>0 ? ort : "-Alle-"; }
    public int    getOrtID() { return ortID; }
    public void setOrt(int ID, String n) { ort = n; ortID=ID; if (refresh!=null) refresh.execute(null); }
       
    public String  getName() { return name; }
    public void    setName(String s) { name = s; }
    
    public String getPlzUI() { return plz; }
    /**
     * Clearing geoValid makes the next haveUmkreis query the coordinates again.
     */
    public void   setPlz(String s) { plz=s; geoValid = false; }
    
    public String getBundeslandUI() { return bundeslandID>0 ? bundesland : "-Alle-"; }
    public int    getBundeslandID() { return bundeslandID; }
    public void setBundesland(int ID, String n) { bundesland = n; bundeslandID=ID; if (refresh!=null) refresh.execute(null);}
    
    public String getIndikationenUI() 
        {
            String  rv = "";
            int     n = indikationen.size();
            // With G.dualPane set, a 20-character name shows as its first 15 characters plus
            // "..."; names are placed one per line.
            int     maxLength = G.dualPane ? 15 : 30;
            
            for (int i=0; i<n; i++) {
                if (i>0) rv+="\n";
                String s = indikationen.get(i).name;
                if (s.length()>maxLength) s = s.substring(0, maxLength) +"...";
                rv += s;
            }

            if (n==0) rv = "-Alle-";
            
            return rv; 
        }

    public void addIndikation(String n, int i) { indikationen.add(new IndikationItem(n, i)); if (refresh!=null) refresh.execute(null); }
    /**
     * Removes only the first item with this id, and refresh runs even if nothing matched.
     */
    public void delIndikation(int i) { 
        int n=indikationen.size();
        for (int j=0; j<n; j++) {
            if (indikationen.get(j).id == i) { indikationen.remove(j); break; }
        }
        if (refresh!=null) refresh.execute(null);
    }
    
    public void delAllIndikationen() { while (indikationen.size()>0) indikationen.remove(0); if (refresh!=null) refresh.execute(null);  }
    public boolean hasIndikation(int i) {  
        int n=indikationen.size();
        for (int j=0; j<n; j++) {
            if (indikationen.get(j).id == i) { return true; }
        }
        return false; 
    }
    
    /**
     * Returns the rehaids that have all the selected indications. For ids 3 and 7 it builds "in
     * (3,7) ... having count(indikationid) = 2", so a facility needs rows for both.
     */
    private String rehaFromIndikationen() {
        String sql = "select rehaid from rehaind where indikationid in (";
        int    cnt = indikationen.size();
        for (int i=0; i<cnt; i++) {
            if (i>0) sql+= ","; 
            sql+=indikationen.get(i).id;
        }
        sql+= ") group by rehaid having count(indikationid) = "+ cnt;
        
        sql = DB.getIDCollection(sql);
        // "-1" keeps the resulting "in (...)" list non-empty so getSql still produces valid
        // syntax.
        if (sql.length()==0) sql = "-1";
        
        return sql;
    }
    
    
    public int     getBehandlungsart()    { return behandlungsart; }
    public void    setBehandlungsart(int val) { behandlungsart=val; }
    
    public String getUmkreisUI() {
        return maxEntfernung>0 ? "" + maxEntfernung : "";
    }
    public void setUmkreis(int val) {
        maxEntfernung = val;
        geoValid = false;
    }
    
    /*
     * lookup PLZ of the location, return true if location is known and radius has been set, false if no radius search
     * is possible.
     */
    public  boolean haveUmkreis()
    {
        // Once a lookup succeeds, the stored coordinates are reused until setPlz or setUmkreis
        // clears the flag.
        if (geoValid) return true;
        
        // A lookup needs a five-character plz and a positive radius.
        if (plz.length() != 5) return false;
        if (maxEntfernung <= 0) return false;
        
        // A miss leaves geoValid false, so each later call queries again.
        if (DB.query("select lattitude, longitude from geodata where plz='" + DB.SqlQuote(plz) + "'") && DB.fetch()) {
            srcLat = DB.getDouble(0);
            srcLong = DB.getDouble(1);
            geoValid = true;        
        }
        DB.cancel();

        return geoValid;
    }
    
    
    
    /**
     * Conditions are collected in cond, and conds decides whether each one opens with "where" or
     * "and". Joins are appended to rv before cond, so the from part is complete before the where
     * part.
     */
    public String getSql()
    {   String rv = "select distinct r.rehaid as _id, r.name as n, r.plz||' '||o.name as a, r.hatprofil as p ";
        String   cond = "";
        int      conds = 0;
        
        // haveUmkreis is called up to three times here; after a success geoValid makes the later
        // calls return at once.
        if (haveUmkreis()) {
            rv+= ", g.lattitude, g.longitude";
        }
        
        rv+= " from reha r left join ort o on (r.ortid=o.ortid) ";
        
        // This is the first condition, so it can start with "where" directly.
        if (indikationen.size() > 0) {
            conds++;
            cond+="where r.rehaid in (" + rehaFromIndikationen() + ") ";
        }
        
        if (haveUmkreis()) {
            rv+= " left join geodata g on (r.plz=g.plz) ";
        }
        
        if (kbildID > 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            String sql = String.format (
                "select distinct i.rehaid from healthissue_icd10 x left join rehaicd10 i on (x.code=i.icd10code) where x.healthissueid=%s", kbildID);
            cond+="r.rehaid in (" + DB.getIDCollection(sql) + ") ";
        }
        
        // Only -1 disables this filter, because 0 also passes the test.
        if (bundeslandID >= 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            cond += "r.bundeslandid=" + bundeslandID + " ";
        }
        
        if (ortID >= 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            cond += "r.ortid=" + ortID + " ";
        }
        
        if (behandlungsart != 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            cond += (behandlungsart==2) ? "r.ambulant=1 " : "r.ambulant=0 ";
        }
        
        if (name.length() != 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            // Upper-cased with German rules and matched as a substring anywhere in searchname.
            cond += "r.searchname like '%" + DB.SqlQuote(name.toUpperCase(Locale.GERMANY)) + "%' ";
        }
        
        if (pattern.length() != 0) {
            cond += (conds>0 ? "and " : "where ");
            conds++;
            String pat1 = pattern.toUpperCase(Locale.GERMANY);
            // Searches three spellings, e.g. "MÜLLER", "M&#252;LLER" and "M&UUML;LLER", to match
            // umlauts stored as HTML entities.
            String pat2 = pat1.replace("Ä", "&#228;").replace("Ö", "&#246;").replace("Ü", "&#252;").replace("ß", "&#223;");
            String pat3 = pat1.replace("Ä", "&AUML;").replace("Ö", "&OUML;").replace("Ü", "&UUML;").replace("ß", "&SZLIG;");
            cond += "	(r.fulltexthtml like '%" + DB.SqlQuote(pat1) + "%' or r.fulltexthtml like '%" + DB.SqlQuote(pat2) + "%' or r.fulltexthtml like '%" + DB.SqlQuote(pat3) + "%') ";
        }
        
        // Without a radius search, plz is matched as a prefix, so "80" matches "80331". With a
        // radius search, no plz condition is added and the coordinates are selected instead.
        if (plz.length() != 0 && !haveUmkreis()) {
            // The increment sits inside the test here, with the same effect as in the other
            // branches.
            cond += (conds++>0 ? "and " : "where ");
            cond += "r.plz like '" + DB.SqlQuote(plz) + "%' ";
        }
        
        // Results are always sorted by sortid.
        rv+= cond + "order by r.sortid";

        return rv;
    }
}
