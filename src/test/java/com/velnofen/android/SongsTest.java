package com.velnofen.android;

import android.content.Intent;

import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {

    private Host host;

    private static User player(String id, int coins) {
        CharacterFragment c = new CharacterFragment();
        User user = new User();
        user.setId(id);
        user.setName(id);
        user.setTotalCoins(coins);
        user.setLoogSelected(c.loogSelected); user.setDrumSelected(c.drumSelected);
        user.setHandsFrontsSelected(c.handsFrontsSelected); user.setHandsBackSelected(c.handsBackSelected);
        user.setSleeveSelectedRight(c.sleeveSelectedRight); user.setSleeveSelectedLeft(c.sleeveSelectedLeft);
        user.setShirtSelected(c.shirtSelected); user.setPantsSelected(c.pantsSelected);
        user.setShoesSelected(c.shoesSelected); user.setHatSelected(c.hatSelected);
        user.setFaceSelected(c.faceSelected); user.setBodySelected(c.bodySelected);
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
        return user;
    }

    private void print(String what) throws Exception {
        System.out.println("> " + what + " " + host.current().getClass().getSimpleName() + " " + host.texts());
    }

    @Test
    public void explore() throws Exception {
        host = new Host();
        player("ana", 160);
        host.launch().waitFor(4000);
        print("start");
        host.tap("imgSongs");
        host.waitFor(2000);
        print("songs");
        host.screenshot("/tmp/s9/songs.png");
        host.tap("Despacito");
        print("despacito");
        host.screenshot("/tmp/s9/buy.png");
    }
}
