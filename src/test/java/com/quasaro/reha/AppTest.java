package com.quasaro.reha;

import static org.junit.Assert.assertTrue;

import com.quasaro.reha.helper.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() throws Exception {
        Phone.install();
    }

    @After
    public void tearDown() {
        DB.close();
    }

    @Test
    public void splashLeadsToSearchForm() {
        RehaView reha = Phone.start();
        assertTrue(reha.getSupportFragmentManager().findFragmentById(R.id.left) instanceof SearchFragment);
    }
}
