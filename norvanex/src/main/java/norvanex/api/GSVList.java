/*
 * Collects GSV entries in insertion order; getGSVList hands out the live list itself, so callers'
 * changes show here.
 */
package norvanex.api;

import java.util.ArrayList;

public class GSVList {
    private ArrayList<GSV> list = new ArrayList<>();

    public GSVList(){}
    public void addGSV(GSV gsv){
        this.list.add(gsv);
    }

     public ArrayList<GSV> getGSVList(){
         return this.list;
     }
}
