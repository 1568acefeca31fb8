-- The PostgreSQL tables and functions that AgentDBProc and DatabaseProcess run on.
-- Load it into an empty database (or schema): psql -d agentdb -f schema.sql

CREATE TABLE am_user (
    agent_id varchar UNIQUE,
    password varchar,
    email varchar,
    agent_pin varchar,
    agent_name varchar,
    address varchar,
    app_id varchar,
    no_ktp varchar,
    reference_id varchar,
    firstname varchar,
    lastname varchar,
    -- the last four passwords, newest first, split on ';'
    history_password varchar NOT NULL DEFAULT '-;-;-;-',
    img_ktp text,
    img_self text,
    img_profile text,
    verified int NOT NULL DEFAULT 0,
    status int NOT NULL DEFAULT 0,
    user_login varchar,
    user_name varchar
);

CREATE TABLE am_balance (
    agent_id varchar PRIMARY KEY,
    curr_bal double precision NOT NULL DEFAULT 0,
    poin_bal int NOT NULL DEFAULT 0,
    max_bal_day double precision NOT NULL DEFAULT 10000000,
    max_bal_month double precision NOT NULL DEFAULT 100000000,
    -- what am_setlimitproc has paid out on use_date's day and in its month
    use_date date,
    use_bal_day double precision NOT NULL DEFAULT 0,
    use_bal_month double precision NOT NULL DEFAULT 0,
    use_item_day int NOT NULL DEFAULT 0,
    use_item_month int NOT NULL DEFAULT 0
);

CREATE TABLE am_itemlimit (
    agent_id varchar PRIMARY KEY,
    max_item_day int NOT NULL DEFAULT 100,
    max_item_month int NOT NULL DEFAULT 1000
);

CREATE TABLE am_update_poin (
    agent_id varchar NOT NULL,
    noref varchar,
    product_code varchar,
    poin int NOT NULL,
    process_exe boolean NOT NULL,
    before_poin int,
    current_poin int,
    description varchar
);

CREATE TABLE am_update_balance (
    topup_id serial PRIMARY KEY,
    agent_id varchar NOT NULL,
    amount int NOT NULL,
    bank_name varchar,
    acct_no varchar,
    transfer_date varchar,
    topup_date timestamp NOT NULL DEFAULT current_timestamp,
    process_exe boolean NOT NULL DEFAULT false,
    update_date timestamp,
    before_balance double precision,
    current_balance double precision
);

CREATE TABLE am_trancode (
    trancodeid varchar PRIMARY KEY,
    poin int NOT NULL DEFAULT 0,
    poin_noncorp int NOT NULL DEFAULT 0
);

CREATE TABLE am_employee (
    user_id varchar PRIMARY KEY,
    password varchar,
    numfailpin int NOT NULL DEFAULT 0
);

CREATE TABLE ppob_user (
    userlogin varchar PRIMARY KEY,
    pin varchar
);

CREATE TABLE blacklist (
    nama varchar NOT NULL
);

CREATE TABLE profile_corp (
    cu_id varchar PRIMARY KEY,
    status varchar
);

CREATE TABLE stanmanage (
    standate date PRIMARY KEY,
    stanno int NOT NULL DEFAULT 1
);

-- the deposit held at each biller, keyed by the biller a message is sent to
CREATE TABLE biller_balance (
    sendto varchar PRIMARY KEY,
    curr_bal double precision NOT NULL DEFAULT 0
);

-- one-time codes sent to a registering phone
CREATE TABLE am_otp (
    phonenumber varchar NOT NULL,
    otp varchar NOT NULL,
    rrn varchar,
    created_at timestamp NOT NULL DEFAULT current_timestamp
);

-- Each function answers one row: a status ('0000' success, '0014' unknown account, '0051' insufficient
-- funds, '0061' amount limit passed, '0065' count limit passed), its description, and the balance
-- after (vo_curr) and before (vo_prev) the call.

-- pays vi_amount out of the agent's balance, within the day's and month's amount and count limits
CREATE FUNCTION am_setlimitproc(vi_agent varchar, vi_amount int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr double precision, OUT vo_prev double precision) AS $$
DECLARE
    b am_balance;
    l am_itemlimit;
BEGIN
    SELECT * INTO b FROM am_balance WHERE agent_id = vi_agent FOR UPDATE;
    SELECT * INTO l FROM am_itemlimit WHERE agent_id = vi_agent;
    IF b.agent_id IS NULL OR l.agent_id IS NULL THEN
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT'; RETURN;
    END IF;
    vo_prev := b.curr_bal;
    vo_curr := b.curr_bal;
    IF b.use_date IS DISTINCT FROM current_date THEN
        b.use_bal_day := 0; b.use_item_day := 0;
        IF date_trunc('month', b.use_date) IS DISTINCT FROM date_trunc('month', current_date) THEN
            b.use_bal_month := 0; b.use_item_month := 0;
        END IF;
    END IF;
    IF b.curr_bal < vi_amount THEN
        vo_status := '0051'; vo_statusdesc := 'INSUFFICIENT FUNDS';
    ELSIF b.use_bal_day + vi_amount > b.max_bal_day OR b.use_bal_month + vi_amount > b.max_bal_month THEN
        vo_status := '0061'; vo_statusdesc := 'AMOUNT LIMIT EXCEEDED';
    ELSIF b.use_item_day + 1 > l.max_item_day OR b.use_item_month + 1 > l.max_item_month THEN
        vo_status := '0065'; vo_statusdesc := 'COUNT LIMIT EXCEEDED';
    ELSE
        UPDATE am_balance SET curr_bal = curr_bal - vi_amount, use_date = current_date,
                use_bal_day = b.use_bal_day + vi_amount, use_bal_month = b.use_bal_month + vi_amount,
                use_item_day = b.use_item_day + 1, use_item_month = b.use_item_month + 1
            WHERE agent_id = vi_agent RETURNING curr_bal INTO vo_curr;
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    END IF;
END $$ LANGUAGE plpgsql;

-- undoes one payment of am_setlimitproc
CREATE FUNCTION am_revlimitproc(vi_agent varchar, vi_amount int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr double precision, OUT vo_prev double precision) AS $$
BEGIN
    UPDATE am_balance SET curr_bal = curr_bal + vi_amount,
            use_bal_day = use_bal_day - vi_amount, use_bal_month = use_bal_month - vi_amount,
            use_item_day = use_item_day - 1, use_item_month = use_item_month - 1
        WHERE agent_id = vi_agent RETURNING curr_bal, curr_bal - vi_amount INTO vo_curr, vo_prev;
    IF FOUND THEN
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    ELSE
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT';
    END IF;
END $$ LANGUAGE plpgsql;

-- redeems vi_poin points
CREATE FUNCTION am_setpoinproc(vi_agent varchar, vi_poin int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr int, OUT vo_prev int) AS $$
BEGIN
    SELECT poin_bal, poin_bal INTO vo_prev, vo_curr FROM am_balance WHERE agent_id = vi_agent FOR UPDATE;
    IF NOT FOUND THEN
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT';
    ELSIF vo_prev < vi_poin THEN
        vo_status := '0051'; vo_statusdesc := 'INSUFFICIENT FUNDS';
    ELSE
        UPDATE am_balance SET poin_bal = poin_bal - vi_poin WHERE agent_id = vi_agent RETURNING poin_bal INTO vo_curr;
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    END IF;
END $$ LANGUAGE plpgsql;

-- adds vi_poin points
CREATE FUNCTION am_receivepoinproc(vi_agent varchar, vi_poin int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr int, OUT vo_prev int) AS $$
BEGIN
    UPDATE am_balance SET poin_bal = poin_bal + vi_poin WHERE agent_id = vi_agent
        RETURNING poin_bal, poin_bal - vi_poin INTO vo_curr, vo_prev;
    IF FOUND THEN
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    ELSE
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT';
    END IF;
END $$ LANGUAGE plpgsql;

-- adds vi_amount to the agent's balance
CREATE FUNCTION am_receivemoneyproc(vi_agent varchar, vi_amount int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr double precision, OUT vo_prev double precision) AS $$
BEGIN
    UPDATE am_balance SET curr_bal = curr_bal + vi_amount WHERE agent_id = vi_agent
        RETURNING curr_bal, curr_bal - vi_amount INTO vo_curr, vo_prev;
    IF FOUND THEN
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    ELSE
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT';
    END IF;
END $$ LANGUAGE plpgsql;

-- takes vi_amount from the deposit held at biller vi_sendto
CREATE FUNCTION setbalanceusproc(vi_sendto varchar, vi_amount int, OUT vo_status varchar, OUT vo_statusdesc varchar,
        OUT vo_curr double precision, OUT vo_prev double precision) AS $$
BEGIN
    SELECT curr_bal, curr_bal INTO vo_prev, vo_curr FROM biller_balance WHERE sendto = vi_sendto FOR UPDATE;
    IF NOT FOUND THEN
        vo_status := '0014'; vo_statusdesc := 'UNKNOWN ACCOUNT';
    ELSIF vo_prev < vi_amount THEN
        vo_status := '0051'; vo_statusdesc := 'INSUFFICIENT FUNDS';
    ELSE
        UPDATE biller_balance SET curr_bal = curr_bal - vi_amount WHERE sendto = vi_sendto RETURNING curr_bal INTO vo_curr;
        vo_status := '0000'; vo_statusdesc := 'SUCCESS';
    END IF;
END $$ LANGUAGE plpgsql;
