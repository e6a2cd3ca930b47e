package galberel.antony.com.ipdomainlocator.Models;

/**
 * One searched IP or domain as stored in the Firebase database: the typed input with the country
 * and city the lookup found for it.
 */
public class IPSearched {
    public String ip;
    public String country;
    public String city;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
