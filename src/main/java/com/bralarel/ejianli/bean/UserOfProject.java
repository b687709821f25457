/*
 * Holds the units taking part in a project, each with its users, inside the msg plus errcode
 * envelope seen in ScheduleInfo. The tree runs UserOfProject → MsgEntity → UnitsEntity →
 * UsersEntity, and every level implements Serializable, so the whole tree can go through Java
 * serialization. Besides the fields it receives through setters, UsersEntity keeps an isChecked
 * flag with its own getter and setter.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class UserOfProject implements Serializable{
    private MsgEntity msg;
    /**
     * Primitive, so it reads 0 if setErrcode is never called.
     */
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public static class MsgEntity implements Serializable{
        /**
         * Null until setUnits is called; stored and returned by reference, not copied.
         */
        private List<UnitsEntity> units;

        public void setUnits(List<UnitsEntity> units) {
            this.units = units;
        }

        public List<UnitsEntity> getUnits() {
            return units;
        }

        public static class UnitsEntity implements Serializable{
            private String name;
            private String unit_type_name;
            /**
             * Int id, while name and unit_type_name are Strings; none are checked.
             */
            private int unit_id;
            /**
             * Same sharing rule as units: the list passed in is the one getUsers returns.
             */
            private List<UsersEntity> users;

            public void setName(String name) {
                this.name = name;
            }

            public void setUnit_type_name(String unit_type_name) {
                this.unit_type_name = unit_type_name;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public void setUsers(List<UsersEntity> users) {
                this.users = users;
            }

            public String getName() {
                return name;
            }

            public String getUnit_type_name() {
                return unit_type_name;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public List<UsersEntity> getUsers() {
                return users;
            }

            /**
             * Each user's isChecked lives in this object, so marking a user changes it everywhere
             * that UsersEntity is referenced.
             */
            public static class UsersEntity implements Serializable{
                private String title;
                private String name;
                private int user_id;
                private String user_pic;
                /**
                 * Defaults to false; only setIsChecked changes it.
                 */
                private boolean isChecked;

                /**
                 * Returns the flag last set by setIsChecked, or false if it was never set.
                 */
                public boolean getIsChecked() {
                    return isChecked;
                }

                public void setIsChecked(boolean isChecked) {
                    this.isChecked = isChecked;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }

                public String getTitle() {
                    return title;
                }

                public String getName() {
                    return name;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getUser_pic() {
                    return user_pic;
                }
            }
        }
    }
}
