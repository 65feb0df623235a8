/*
 * Plain mutable holder for one banner record: seven private fields, each with a getter and setter
 * that store and return the value unchanged, with no validation or derived state.
 */
package net.prisafen.gameplatform.application.data;

public class BannerBean {

    private String aid;
    private String vpic;
    private String hpic;
    private String link;
    private String chain;
    private int id;
    private String pic;

    /**
     * The no-argument constructor leaves every String field null and id at 0 until the setters
     * run, so readers must handle nulls.
     */
    public BannerBean() {
    }
    

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getVpic() {
        return vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    public String getHpic() {
        return hpic;
    }

    public void setHpic(String hpic) {
        this.hpic = hpic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getChain() {
        return chain;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getPic() {
        return pic;
    }


    public void setPic(String pic) {
        this.pic = pic;
    }
    
}
