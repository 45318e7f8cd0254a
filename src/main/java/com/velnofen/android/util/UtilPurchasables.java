/*
 * Supplies the shop catalogue of wearable items as lists of Purchasable objects, built from
 * hard-coded name and price tables. Each category keeps two parallel arrays, one of names and one
 * of prices, paired by index. A shared instance comes from getInstance. Each getter walks one name
 * array, reads the price at the same index, and wraps the name in a Cloth tagged with that
 * category's ClothesType. Every call builds a fresh list of fresh objects, so a caller can change
 * its list without affecting the tables or other callers.
 */
package com.velnofen.android.util;

import com.velnofen.android.classes.Cloth;
import com.velnofen.android.classes.Purchasable;

import java.util.ArrayList;

public class UtilPurchasables
{
    /**
     * Stays null until the first getInstance call, then holds the instance that every later call
     * returns.
     */
    private static UtilPurchasables instance = null;

    /**
     * Body names, paired by index with listClothesBodiesPrice. This table starts at
     * "characterbody1", so index 0 maps to "characterbody1", not to a suffix of 0 as in the other
     * tables.
     */
    String[] listClothesBodies =
    {
        "characterbody1",
        "characterbody2",
        "characterbody3",
        "characterbody4",
        "characterbody5",
        "characterbody6",
        "characterbody7",
        "characterbody8",
        "characterbody9",
        "characterbody10",
        "characterbody11",
        "characterbody12",
        "characterbody13",
        "characterbody14",
        "characterbody15",
        "characterbody16",
    };
    /**
     * Must have at least as many entries as listClothesBodies. getClothesBodies loops over the
     * names' length and reads this array at the same index, so a shorter array would throw
     * ArrayIndexOutOfBoundsException. For example, index 2 gives "characterbody3" at 250.
     */
    int[] listClothesBodiesPrice =
    {
        0,
        0,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
        250,
    };

    /**
     * Shirt names, sixteen of them, consumed by getClothesShirts in this order.
     */
    String[] listClothesShirts =
        {
            "charactershirt0",
            "charactershirt1",
            "charactershirt2",
            "charactershirt3",
            "charactershirt4",
            "charactershirt5",
            "charactershirt6",
            "charactershirt7",
            "charactershirt8",
            "charactershirt9",
            "charactershirt10",
            "charactershirt11",
            "charactershirt12",
            "charactershirt13",
            "charactershirt14",
            "charactershirt15",
        };
    /**
     * Shirt prices, paired by index and equal in length to the names (16). For example, index 13
     * gives "charactershirt13" at 750, and index 15 gives "charactershirt15" at 1000.
     */
    int[] listClothesShirtsPrice =
    {
        0,
        0,
        0,
        0,
        500,
        500,
        500,
        500,
        500,
        500,
        500,
        500,
        500,
        750,
        500,
        1000,
    };

    /**
     * Shoe names (17), paired by index with listClothesShoesPrice.
     */
    String[] listClothesShoes =
    {
        "charactershoes0",
        "charactershoes1",
        "charactershoes2",
        "charactershoes3",
        "charactershoes4",
        "charactershoes5",
        "charactershoes6",
        "charactershoes7",
        "charactershoes8",
        "charactershoes9",
        "charactershoes10",
        "charactershoes11",
        "charactershoes12",
        "charactershoes13",
        "charactershoes14",
        "charactershoes15",
        "charactershoes16",
    };
    /**
     * The first seven entries are 0. Index 8 gives "charactershoes8" at 1000, and index 16 gives
     * "charactershoes16" at 1000.
     */
    int[] listClothesShoesPrice =
    {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        500,
        1000,
        500,
        500,
        500,
        750,
        500,
        500,
        500,
        1000,
    };

    /**
     * Pants names (19), paired by index with listClothesPantsPrice.
     */
    String[] listClothesPants =
    {
        "characterpants0",
        "characterpants1",
        "characterpants2",
        "characterpants3",
        "characterpants4",
        "characterpants5",
        "characterpants6",
        "characterpants7",
        "characterpants8",
        "characterpants9",
        "characterpants10",
        "characterpants11",
        "characterpants12",
        "characterpants13",
        "characterpants14",
        "characterpants15",
        "characterpants16",
        "characterpants17",
        "characterpants18",
    };

    /**
     * Index 5 through 9 cost 750, index 10 and 11 cost 1000, and the rest after index 11 cost 500.
     * For example, index 10 gives "characterpants10" at 1000.
     */
    int[] listClothesPantsPrice =
    {
        0,
        0,
        0,
        0,
        0,
        750,
        750,
        750,
        750,
        750,
        1000,
        1000,
        500,
        500,
        500,
        500,
        500,
        500,
        500,
    };

    /**
     * Hat names (18), paired by index with listClothesHatsPrice.
     */
    String[] listClothesHats =
    {
        "characterhats0",
        "characterhats1",
        "characterhats2",
        "characterhats3",
        "characterhats4",
        "characterhats5",
        "characterhats6",
        "characterhats7",
        "characterhats8",
        "characterhats9",
        "characterhats10",
        "characterhats11",
        "characterhats12",
        "characterhats13",
        "characterhats14",
        "characterhats15",
        "characterhats16",
        "characterhats17",
    };
    /**
     * Index 5 gives "characterhats5" at 1000, and from index 13 onward every hat costs 750.
     */
    int[] listClothesHatsPrice =
    {
        0,
        0,
        0,
        0,
        500,
        1000,
        500,
        500,
        500,
        750,
        500,
        500,
        500,
        750,
        750,
        750,
        750,
        750,
    };

    /**
     * Face names (10), paired by index with listClothesFacesPrice.
     */
    String[] listClothesFaces =
    {
        "characterface0",
        "characterface1",
        "characterface2",
        "characterface3",
        "characterface4",
        "characterface5",
        "characterface6",
        "characterface7",
        "characterface8",
        "characterface9",
    };
    /**
     * Index 3 gives "characterface3" at 750, and index 9 gives "characterface9" at 1000.
     */
    int[] listClothesFacesPrice =
    {
        0,
        0,
        0,
        750,
        500,
        500,
        500,
        500,
        500,
        1000,
    };

    /**
     * Names served by getClothesLoogs. They are not numbered, so any insertion must be mirrored at
     * the same position in listClothesLoogsPrice, or every later price shifts onto the wrong name.
     */
    String[] listClothesLoogs =
    {
        "loogminiblack",
        "loogminigreen",
        "loogminipink",
        "loogminired",
        "loogminiwhite",
        "loogminiyellow",
        "loogproacousticblack",
        "loogproacousticred",
        "loogproelectricblack",
        "loogproelectricgreen",
        "loogproelectriclucite",
        "loogproelectricpink",
        "loogproelectricred",
        "loogproelectricwhite",
        "loogproelectricyellow"
    };
    /**
     * Index 10 gives "loogproelectriclucite" at 3000, the highest price in this class.
     */
    int[] listClothesLoogsPrice =
    {
        0,
        0,
        0,
        500,
        500,
        500,
        750,
        750,
        1500,
        1500,
        3000,
        1500,
        1500,
        1500,
        1500,
    };

    /**
     * Names served by getClothesLoogs6String (12). They are tagged with the same ClothesType as
     * the other loog table.
     */
    String[] listClothesLoogs6String =
    {
        "loogacoustic6grey",
        "loogacoustic6red",
        "loogacoustic6pink",
        "loogacoustic6black",
        "loogacoustic6yellow",
        "loogacoustic6green",
        "loogelectric6grey",
        "loogelectric6red",
        "loogelectric6pink",
        "loogelectric6black",
        "loogelectric6yellow",
        "loogelectric6green",
    };
    /**
     * Pairs with listClothesLoogs6String despite the different word order in its name. Index 4
     * gives "loogacoustic6yellow" at 750, and index 6 gives "loogelectric6grey" at 0.
     */
    int[] listClothesLoogsPrice6String =
    {
        0,
        0,
        500,
        500,
        750,
        750,
        0,
        0,
        500,
        500,
        750,
        750,
    };

    /**
     * Creates the instance on the first call and returns that same object afterwards. Because the
     * tables are instance fields, each getter then reads the same arrays.
     */
    public static UtilPurchasables getInstance() 
    {
        if (instance == null) 
        {
            instance = new UtilPurchasables();
        }
        return instance;
    }

    /**
     * Produces one entry per body name in table order (16 items). Each entry has category
     * Util.Purchasable.CLOTHES and false as its second argument.
     */
    public ArrayList<Purchasable> getClothesBodies()
    {
        ArrayList<Purchasable> tempBodies = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesBodies.length;i++)
        {
            // Name and price are read at the same i, which is why both arrays must stay aligned.
            tempBodies.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesBodiesPrice[i], new Cloth(listClothesBodies[i], Util.ClothesType.BODY)));
        }
        return tempBodies;
    }

    /**
     * Same construction as getClothesBodies over the shirt tables, tagged SHIRTS.
     */
    public ArrayList<Purchasable> getClothesShirts()
    {
        ArrayList<Purchasable> tempShirts = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesShirts.length;i++)
        {
            tempShirts.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesShirtsPrice[i], new Cloth(listClothesShirts[i], Util.ClothesType.SHIRTS)));
        }
        return tempShirts;
    }

    /**
     * Builds 17 shoe entries tagged SHOES. Index 8 becomes a Purchasable priced 1000 wrapping
     * "charactershoes8".
     */
    public ArrayList<Purchasable> getClothesShoes()
    {
        ArrayList<Purchasable> tempShoes = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesShoes.length;i++)
        {
            tempShoes.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesShoesPrice[i], new Cloth(listClothesShoes[i], Util.ClothesType.SHOES)));
        }
        return tempShoes;
    }

    /**
     * Builds 19 pants entries tagged PANTS from the aligned pants tables.
     */
    public ArrayList<Purchasable> getClothesPants()
    {
        ArrayList<Purchasable> tempPants = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesPants.length;i++)
        {
            tempPants.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesPantsPrice[i], new Cloth(listClothesPants[i], Util.ClothesType.PANTS)));
        }
        return tempPants;
    }

    /**
     * Builds 18 hat entries tagged HATS.
     */
    public ArrayList<Purchasable> getClothesHats()
    {
        ArrayList<Purchasable> tempHats = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesHats.length;i++)
        {
            tempHats.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesHatsPrice[i], new Cloth(listClothesHats[i], Util.ClothesType.HATS)));
        }
        return tempHats;
    }

    /**
     * Builds 10 face entries tagged FACES.
     */
    public ArrayList<Purchasable> getClothesFaces()
    {
        ArrayList<Purchasable> tempFaces = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesFaces.length;i++)
        {
            tempFaces.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesFacesPrice[i], new Cloth(listClothesFaces[i], Util.ClothesType.FACES)));
        }
        return tempFaces;
    }

    /**
     * Builds 15 entries tagged LOOG from listClothesLoogs and listClothesLoogsPrice.
     */
    public ArrayList<Purchasable> getClothesLoogs()
    {
        ArrayList<Purchasable> tempLoogs = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesLoogs.length;i++)
        {
            tempLoogs.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesLoogsPrice[i], new Cloth(listClothesLoogs[i], Util.ClothesType.LOOG)));
        }
        return tempLoogs;
    }

    /**
     * Also tags its items ClothesType.LOOG, so its entries differ from getClothesLoogs entries
     * only by name and price.
     */
    public ArrayList<Purchasable> getClothesLoogs6String()
    {
        ArrayList<Purchasable> tempLoogs = new ArrayList<Purchasable>();
        for(int i=0;i<listClothesLoogs6String.length;i++)
        {
            // The price comes from listClothesLoogsPrice6String, not listClothesLoogsPrice. Mixing
            // the two would misprice items or overrun the 15-entry array.
            tempLoogs.add(new Purchasable(Util.Purchasable.CLOTHES, false, listClothesLoogsPrice6String[i], new Cloth(listClothesLoogs6String[i], Util.ClothesType.LOOG)));
        }
        return tempLoogs;
    }
}
