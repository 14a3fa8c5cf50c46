/*
 * Holds one car listing for sale: year, colour, brand, model, price, image URL and whether it is
 * on offer, all fixed at construction.
 */
package hawks.globaltronic.car;

public class Car_Buy {

    private Integer year;
    private String color,brand,model;
    private Double price;
    private String urlImage;
    private Boolean offer;

    public Car_Buy(Integer year, String color, String brand, String model, Double price, String urlImage, Boolean offer) {
        this.year = year;
        this.color = color;
        this.brand = brand;
        this.model = model;
        this.price = price;
        this.offer= offer;
        if(urlImage.contains("http://")){
            this.urlImage=urlImage.replace("http://","https://");
        }else {
            this.urlImage=urlImage;
        }
    }

    public Boolean getOffer() {
        return offer;
    }

    public Integer getYear() {
        return year;
    }

    public String getColor() {
        return color;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public Double getPrice() {
        return price;
    }

    public String getUrlImage() {
        return urlImage;
    }
}
