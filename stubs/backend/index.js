// Part of the backend stand-in replacing the real Parse server and the public postal-code (CEP) service:
// a local parse-server for the GarveTia app, plus a small CEP lookup at /v1/cep/:zip.
const express = require('express');
const { ParseServer } = require('parse-server');
const FileSystemAdapter = require('parse-server-fs-adapter');
const mailAdapter = require('./mail-adapter');

process.chdir(__dirname); // the files adapter and parse-server's logs use paths relative to here

const URL = 'http://127.0.0.1:1337/parse';
const CEPS = {
    '01310100': { logradouro: 'Avenida Paulista', bairro: 'Bela Vista', cidade: 'São Paulo', estado: 'SP' },
    '22021001': { logradouro: 'Avenida Atlântica', bairro: 'Copacabana', cidade: 'Rio de Janeiro', estado: 'RJ' },
    '30130010': { logradouro: 'Praça Sete de Setembro', bairro: 'Centro', cidade: 'Belo Horizonte', estado: 'MG' },
    '70150900': { logradouro: 'Praça dos Três Poderes', bairro: 'Zona Cívico-Administrativa', cidade: 'Brasília', estado: 'DF' }
};

const app = express();
app.get('/v1/cep/:zip', (req, res) => {
    const cep = CEPS[req.params.zip.replace('-', '')];
    if(cep) res.json(cep);
    else res.status(404).json({ error: 'CEP não encontrado' });
});

const server = new ParseServer({
    appId: 'garvetia',
    masterKey: 'garvetia-master-key',
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: URL,
    publicServerURL: URL,
    databaseURI: 'postgres://garvetia:garvetia@127.0.0.1:5432/garvetia',
    cloud: './cloud/main.js',
    appName: 'GarveTia',
    allowCustomObjectId: true,
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    filesAdapter: new FileSystemAdapter(), // files under ./files
    emailAdapter: mailAdapter,
    verifyUserEmails: false
});

server.start().then(() => {
    app.use('/parse', server.app);
    app.listen(1337, '127.0.0.1', () => console.log('GarveTia backend stand-in at ' + URL));
}).catch(e => {
    console.error(e);
    process.exit(1);
});
