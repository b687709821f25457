package com.bralarel.ejianli.ui;

/**
 * BaseActivity for the schedule detail screen; it adds nothing of its own.
 */
public class BaseActivityAddController extends BaseActivity {
}
