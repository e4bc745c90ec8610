CREATE TABLE accounts (id serial PRIMARY KEY, name text, type integer, ongoing_account integer);
CREATE TABLE accounts_budgets (accounts_id integer, year integer, amount numeric(10,2));
CREATE TABLE families (id serial PRIMARY KEY, name text, hardship boolean);
CREATE TABLE transactions (id serial PRIMARY KEY, accounts_id integer, families_id integer, date date, type text,
	description text, amount numeric(10,2));
CREATE TABLE units (id serial PRIMARY KEY, hoa_dues numeric(10,2));
CREATE TABLE homes (id serial PRIMARY KEY, units_id integer, pays_hoa integer);
CREATE TABLE bank_accounts (id serial PRIMARY KEY, name text);
CREATE TABLE bank_accounts_balances (bank_accounts_id integer, date date, amount numeric(10,2));

-- the income account that accounting.Invoices posts arrears penalties to; new accounts get ids after it
INSERT INTO accounts (id, name, type) VALUES (96, 'Arrears Penalties', 1);
SELECT setval('accounts_id_seq', 96);
