/*
 * Plain holder for a name and a family value, set and read through getters and setters without any
 * checks.
 */
package ir.obsanor.data.model;

public class AccountInfoModel {
    private String name;
    private String family;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
