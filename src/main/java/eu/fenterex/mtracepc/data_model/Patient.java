package eu.fenterex.mtracepc.data_model;

/**
 * Patient record as read by DatabaseAdapter.fetchPatientPojo; every column is kept as text.
 */
public class Patient {

    private String rowID;
    private String name;
    private String surname;
    private String patientId;
    private String age;
    private String insurance;
    private String phone;
    private String street;
    private String homenumber;
    private String postalCode;
    private String city;
    private String country;
    private String sex;
    private String height;
    private String weight;
    private String borndate;

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHomenumber(String homenumber) {
        this.homenumber = homenumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setBorndate(String borndate) {
        this.borndate = borndate;
    }
}
